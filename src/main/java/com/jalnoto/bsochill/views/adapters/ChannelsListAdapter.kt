/*
 * Shows each Channel as a full row in a RecyclerView that autoplays the channel's video through an
 * ExoPlayer stored on the Channel item itself, so the adapter's stop, resume, release and pause
 * methods reach players by list position. Binding a row always tears down any player the item held
 * and builds a new one fed through one shared caching data source. A holder that moves to another
 * item first releases the player it was showing. Each holder wires its buttons once at creation
 * and reads adapterPosition at click time, so clicks act on whichever row the holder currently
 * shows. The repeat preference in UserPreferences drives both the repeat button's state and each
 * player's loop mode.
 */
package com.jalnoto.bsochill.views.adapters

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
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
import com.jalnoto.bsochill.models.appModels.Channel
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.CacheDataSourceCustom
import com.jalnoto.bsochill.utils.addFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.fragments.PremiumFragment
import com.jalnoto.bsochill.views.fragments.WalletNewFragment
import com.jalnoto.bsochill.views.viewInterfaces.ChannelNavListener
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

class ChannelsListAdapter(private val mContext: Context, private val data: List<Channel>) :
    RecyclerView.Adapter<ChannelsListAdapter.ChannelHolder>() {

    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    var loadMoreInterface: LoadMoreInterface? = null
    /**
     * Pauses the channel's player, found by its indexOf position in data, before starting
     * PostDetailsActivity with the channel id and type packed into a bundle under dataBundle.
     */
    private fun openPostDetailsActivity(channel: Channel) {
        stopPlayer(data.indexOf(channel))
        val postDetailsIntent = Intent(mContext, PostDetailsActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("channelId", channel.channelID)
        bundle.putInt("type", 18)
        postDetailsIntent.putExtra("dataBundle", bundle)
        mContext.startActivity(postDetailsIntent)
    }

    /**
     * Only clears playWhenReady, so the player keeps its media and buffer and resumePlayer can
     * continue it; positions at or past data.size are ignored.
     */
    fun stopPlayer(position: Int) {
        if (position < data.size) {
            data[position].simpleExoPlayer?.let { player ->
                player.playWhenReady = false
            }
        }
    }

    fun resumePlayer(position: Int) {
        if (position < data.size) {
            // A player released at stop is built afresh by rebinding the row.
            data[position].simpleExoPlayer?.let { player ->
                player.playWhenReady = true
            } ?: notifyItemChanged(position)
        }
    }

    /**
     * Pauses before release and then nulls the item's field, so a later resumePlayer for this
     * position finds no player and rebinds the row to build one.
     */
    fun releasePlayer(position: Int) {
        if (position < data.size) {
            data[position].simpleExoPlayer?.let { player ->
                if (player.playWhenReady) {
                    player.playWhenReady = false
                }
                player.release()
            }
            data[position].simpleExoPlayer = null
        }
    }

    /**
     * Unlike stopPlayer, this calls stop(), and only when the player was set to play; if the item
     * has no player the !! throws and the catch swallows it, so the call does nothing.
     */
    fun pausePlayer(position: Int) {
        try {
            if (position < data.size) {
                if (data[position].simpleExoPlayer?.playWhenReady!!) {
                    data[position].simpleExoPlayer?.playWhenReady = false
                    data[position].simpleExoPlayer?.playbackState
                    data[position].simpleExoPlayer?.stop()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The constructor's context must be a BaseAppCompatActivity, or this cast throws while the
     * adapter is created; the same cast is used for fragment transactions and snackbars.
     */
    var userPrefs: UserPreferences = (mContext as BaseAppCompatActivity).userPreferences

    var channelNavListener: ChannelNavListener? = null

    /**
     * One data source is shared by every row's media source, built with 104,857,600 and 5,242,880
     * as its two size arguments.
     */
    private var caching: CacheDataSourceCustom =
        CacheDataSourceCustom(mContext, 1024 * 1024 * 100, 1024 * 1024 * 5)

    /**
     * Click listeners and the reward icon's flip animation are set up once per holder in init, not
     * on every bind.
     */
    inner class ChannelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var set: AnimatorSet
        private lateinit var player: PlayerView
        private var boundItem: Channel? = null
        internal val videoPlayCallBack: VideoPlayCallback
        init {
            set = AnimatorInflater.loadAnimator(mContext, R.anim.flip) as AnimatorSet
            player = itemView.findViewById(R.id.playerChannels)
            // Handed to PremiumFragment so it can resume the row's video; it reads adapterPosition
            // when called, not when created.
            this.videoPlayCallBack = object : VideoPlayCallback {
                override fun resumePlay() {
                    resumePlayer(adapterPosition)
                }
            }
            set.setTarget(itemView.findViewById<ImageView>(R.id.ivRewards))
            set.start()
            itemView.findViewById<ImageView>(R.id.ivRewards).visibility=View.VISIBLE
            itemView.findViewById<ImageView>(R.id.ivRewards).setOnClickListener {
                stopPlayer(adapterPosition)
                (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                    WalletNewFragment(),
                    mContext.getString(R.string.wallet_fragment),
                    R.id.flContainer
                )
            }
            itemView.findViewById<TextView>(R.id.tvPlay).setOnClickListener {
                openPostDetailsActivity(data[adapterPosition])
            }
            itemView.findViewById<ImageView>(R.id.ivRepeat).setOnClickListener {
                val user = userPrefs.deviceData
                // A user with membershipTypeID 1 gets a dialog offering the premium screen; any
                // other user, or no device data, toggles repeat directly.
                if (user != null && user.membershipTypeID == 1) {
                    val builder = AlertDialog.Builder(mContext)
                    builder.setMessage(mContext.getString(R.string.go_premium_for_repeat))
                    builder.setPositiveButton("Go Premium") { di, i ->
                        stopPlayer(adapterPosition)
                        di.dismiss()
                        (mContext as BaseAppCompatActivity).supportFragmentManager.addFragmentBackStack(
                            PremiumFragment().also { premium ->
                                premium.videoCallback = videoPlayCallBack
                            },
                            mContext.getString(R.string.go_premium),
                            R.id.flContainer
                        )
                    }
                    builder.setNegativeButton("Cancel", null)
                    builder.create()
                    builder.show()
                } else {
                    userPrefs.setRepeatMode(!userPrefs.isRepeatModeOn)
                    // Rebinding every row refreshes each repeat icon and rebuilds each bound
                    // player with the new repeat mode, since bind always creates a fresh player.
                    notifyDataSetChanged()
                    (mContext as BaseAppCompatActivity).showSnackBar(mContext.getString(if (userPrefs.isRepeatModeOn) R.string.autoplay_off else R.string.autoplay_on))
                }
            }
            itemView.findViewById<ImageView>(R.id.ivNext).setOnClickListener {
                // With no listener set, next and previous do nothing.
                channelNavListener?.moveToNextChannel(adapterPosition)
            }
            itemView.findViewById<ImageView>(R.id.ivPrevious).setOnClickListener {
                channelNavListener?.moveToPreviousChannel(adapterPosition)
            }
        }

        fun bind(item: Channel) {
            itemView.apply {
                // Request the next page shortly before the end of the list is reached
                if (adapterPosition == data.lastIndex - 2) {
                    // For ten items this fires when position 7 binds; with two or fewer items the
                    // target index is negative, so it never fires for a valid position.
                    loadMoreInterface?.loadMoreItems()
                }
                findViewById<ImageView>(R.id.ivRepeat).isSelected = userPrefs.isRepeatModeOn
                // A holder rebound to another item releases the player it showed for the previous one.
                boundItem?.let { previous ->
                    if (previous !== item && previous.simpleExoPlayer === this@ChannelHolder.player.player) {
                        // The identity check leaves the previous item alone if another holder has
                        // since given it a newer player.
                        previous.simpleExoPlayer?.stop()
                        previous.simpleExoPlayer?.release()
                        previous.simpleExoPlayer = null
                    }
                }
                boundItem = item
                // Any player the item already holds, even one that is still playing, is released
                // because a new one replaces it below.
                item.simpleExoPlayer?.let { simpleExoplayer ->
                    simpleExoplayer.stop()
                    simpleExoplayer.release()
                }
                findViewById<TextView>(R.id.tvChannel).text = item.channelTitle
                findViewById<TextView>(R.id.tvChannelDescription).text = item.channelDescription
                // The adaptive selector picks video tracks using a fresh bandwidth meter on each
                // bind.
                val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())
                item.simpleExoPlayer =
                    ExoPlayerFactory.newSimpleInstance(itemView.context, DefaultTrackSelector(videoTrackSelectionFactory))
                player.requestFocus()
                this@ChannelHolder.player.player = item.simpleExoPlayer
                // The media source reads the channel's video URI through the shared caching data
                // source.
                val shortVideoSource = ExtractorMediaSource(
                    Uri.parse(item.channelVideo),
                    caching, DefaultExtractorsFactory(),
                    null, null
                )
                item.simpleExoPlayer?.let { player1 ->
                    player1.prepare(shortVideoSource)
                    // Videos loop while the repeat preference is on, and play once when it is off.
                    player1.repeatMode = if (userPrefs.isRepeatModeOn) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
                    player1.playWhenReady = true
                }
                // Tapping anywhere on the row opens the details screen for the item captured at
                // bind time, unlike tvPlay, which looks up data by adapterPosition when tapped.
                setOnClickListener { openPostDetailsActivity(item) }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelHolder {
        return ChannelHolder(layoutInflater.inflate(R.layout.row_channel, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Every bind, including rebinds from notifyItemChanged or notifyDataSetChanged, goes through
     * bind and so recreates that row's player.
     */
    override fun onBindViewHolder(holder: ChannelHolder, position: Int) {
        holder.bind(data[position])
    }

}
