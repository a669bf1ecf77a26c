/*
 * Shows a list of Game rows, each playing its own looping video through ExoPlayer, and handles the
 * row controls. Each bind releases any earlier player and stores a new SimpleExoPlayer on the Game
 * itself, so the stop, resume, release and pause methods reach players by list index through data.
 * Row taps open PostDetailsActivity, the arrows go to channelNavListener, and the repeat button
 * either toggles the repeat setting in UserPreferences or offers the premium screen. Binding near
 * the end of the list asks loadMoreInterface for more items.
 */
package com.jalnoto.bsochill.gamingModule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Game
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.CacheDataSourceCustom
import com.jalnoto.bsochill.utils.addFragmentBackStack
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.fragments.PremiumFragment
import com.jalnoto.bsochill.views.viewInterfaces.ChannelNavListener
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

class GameChannelsListAdapter(internal val mContext: Context, internal val data: MutableList<Game>) : RecyclerView.Adapter<GameChannelsListAdapter.ChannelHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    var channelNavListener: ChannelNavListener? = null
    var loadMoreInterface: LoadMoreInterface? = null
    /**
     * The cast runs at construction, so the adapter needs a BaseAppCompatActivity as its context
     * and throws ClassCastException otherwise.
     */
    var userPrefs: UserPreferences = (mContext as BaseAppCompatActivity).userPreferences

    /**
     * One cache source is shared by every row's media source; the sizes come to 104857600 and
     * 5242880 bytes, worked out in Int and then widened, which fits because both are below
     * Int.MAX_VALUE.
     */
    private var caching = CacheDataSourceCustom(mContext, (100 * 1024 * 1024).toLong(), (5 * 1024 * 1024).toLong())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelHolder {
        val view = layoutInflater.inflate(R.layout.row_channel, parent, false)
        return ChannelHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ChannelHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class ChannelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val player: PlayerView
        /**
         * Handed to PremiumFragment so the fragment can restart this row's video; adapterPosition
         * is read when the callback fires, and resumePlayer ignores -1 or stale indices.
         */
        private val videoPlayCallBack = object : VideoPlayCallback {
            override fun resumePlay() {
                resumePlayer(adapterPosition)
            }
        }

        init {
            player = itemView.findViewById(R.id.playerChannels)

            val ivRewards = itemView.findViewById<ImageView>(R.id.ivRewards)
            ivRewards.visibility = View.INVISIBLE

            val ivRepeat = itemView.findViewById<ImageView>(R.id.ivRepeat)
            ivRepeat.visibility = View.GONE



            val tvPlay = itemView.findViewById<TextView>(R.id.tvPlay)
            tvPlay.setOnClickListener {
                // getOrNull drops clicks that come while the holder has no position (-1) or after
                // the list has shrunk.
                val channel = data.getOrNull(adapterPosition) ?: return@setOnClickListener
                openPostDetailsActivity(channel, adapterPosition)
            }
            itemView.findViewById<ImageView>(R.id.ivRepeat).setOnClickListener {
                val deviceData = userPrefs.deviceData
                // Membership type 1 gets the premium prompt, and any other type or missing device
                // data toggles the setting.
                if (deviceData != null && deviceData.membershipTypeID == 1) {
                    val builder = AlertDialog.Builder(mContext)
                    builder.setMessage(mContext.getString(R.string.go_premium_for_repeat))
                    builder.setPositiveButton("Go Premium") { di, which ->
                        stopPlayer(adapterPosition)
                        di.dismiss()
                        val fragmentTransaction = (mContext as BaseAppCompatActivity).supportFragmentManager
                        fragmentTransaction.addFragmentBackStack(PremiumFragment().apply {
                            videoCallback = videoPlayCallBack
                        }, mContext.getString(R.string.go_premium), R.id.flContainer)
                    }
                    builder.setNegativeButton("Cancel", null)
                    builder.create()
                    builder.show()
                } else {
                    userPrefs.setRepeatMode(!userPrefs.isRepeatModeOn)
                    // Rebinds every row so each ivRepeat picks up the new selected state; this
                    // also rebuilds the players of the visible rows, because bind replaces them.
                    notifyDataSetChanged()
                    (mContext as BaseAppCompatActivity).showSnackBar(mContext.getString(if (userPrefs.isRepeatModeOn) R.string.autoplay_off else R.string.autoplay_on))
                }
            }
            itemView.findViewById<ImageView>(R.id.ivNext).setOnClickListener {
                // With no listener set, the click does nothing.
                channelNavListener?.apply {
                    moveToNextChannel(adapterPosition)
                }
            }
            itemView.findViewById<ImageView>(R.id.ivPrevious).setOnClickListener {
                channelNavListener?.apply {
                    moveToPreviousChannel(adapterPosition)
                }
            }
        }

        fun bind(channel: Game) {
            val itemView = itemView

            // With 10 items, lastIndex is 9, so binding position 7 asks for more; it fires every
            // time that row is bound again.
            if (adapterPosition == data.lastIndex - 2) {
                loadMoreInterface?.loadMoreItems()
            }
            val ivRepeat = itemView.findViewById<ImageView>(R.id.ivRepeat)
            ivRepeat.isSelected = userPrefs.isRepeatModeOn
            (player.player as? SimpleExoPlayer)?.let {
                if (it !== channel.simpleExoPlayer) {
                    it.stop()
                    it.release()
                }
            }
            // This game's player from an earlier bind is released too, so every bind starts from a
            // new instance, and the reference is overwritten just below.
            if (channel.simpleExoPlayer != null) {
                channel.simpleExoPlayer!!.stop()
                channel.simpleExoPlayer!!.release()
            }
            itemView.findViewById<TextView>(R.id.tvChannel).text = channel.gameName
            itemView.findViewById<TextView>(R.id.tvChannelDescription).text = channel.gameDescription

            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())
            //Initialize the player.
            channel.simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(itemView.context, DefaultTrackSelector(videoTrackSelectionFactory))
            //Initialize simpleExoPlayerView
            player.requestFocus()
            player.player = channel.simpleExoPlayer

            channel.simpleExoPlayer?.apply {
                // The video is read through the shared cache; the null handler and listener mean
                // no load events are reported.
                val mediaSource = ExtractorMediaSource(Uri.parse(channel.gameVideo), caching, DefaultExtractorsFactory(), null, null)
                prepare(mediaSource)
                // Playback loops and starts as soon as it can; in this class the stored repeat
                // preference only sets ivRepeat's selected state.
                repeatMode = Player.REPEAT_MODE_ALL
                playWhenReady = true
            }

            itemView.setOnClickListener {
                openPostDetailsActivity(channel, adapterPosition)
            }
        }

    }

    internal fun openPostDetailsActivity(channel: Game, adapterPosition: Int) {
        // indexOf matches by equality and gives -1 if the game is gone, and stopPlayer ignores -1;
        // the video is paused before the activity starts.
        stopPlayer(data.indexOf(channel))
        mContext.apply {
            val intent = Intent(mContext, PostDetailsActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putInt("position", adapterPosition)
                // Position, a fixed type value and the game id travel together inside the
                // "dataBundle" extra.
                bundle.putInt("type", 17)
                bundle.putInt("gameId", channel.gameID)
                putExtra("handleCallBacks", true)
                putExtra("dataBundle", bundle)
            }
            startActivity(intent)
        }
    }

    /**
     * Only pauses, so the same player can carry on through resumePlayer; out-of-range positions
     * are ignored.
     */
    fun stopPlayer(position: Int) {
        if (position >= 0 && position < data.size)
            data[position].simpleExoPlayer?.playWhenReady = false
    }

    fun resumePlayer(position: Int) {
        if (position >= 0 && position < data.size)
            data[position].simpleExoPlayer?.playWhenReady = true
    }

    /**
     * The Game keeps its reference after release, and the next bind of that game stops and
     * releases it again before replacing it.
     */
    fun releasePlayer(position: Int) {
        if (position >= 0 && position < data.size)
            if (data[position].simpleExoPlayer != null) {
                data[position].simpleExoPlayer?.playWhenReady = false
                data[position].simpleExoPlayer?.release()
            }
    }

    /**
     * A negative position throws IndexOutOfBoundsException and a missing player throws
     * NullPointerException, and both are caught and printed. A playing video is paused and then
     * stopped, so resumePlayer alone can't restart it until the row is bound again.
     */
    fun pausePlayer(position: Int) {
        try {
            if (position < data.size) {
                val contentIsPlaying = data[position].simpleExoPlayer?.playWhenReady
                if (contentIsPlaying == null) {
                    throw NullPointerException()
                }
                if (contentIsPlaying) {
                    //I'm playing something
                    data[position].simpleExoPlayer?.playWhenReady = false
                    val playbackState = data[position].simpleExoPlayer?.playbackState
                    data[position].simpleExoPlayer?.stop()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
