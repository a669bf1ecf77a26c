/*
 * Binds a list of story items to one shared row layout, showing each item as either a video played
 * through ExoPlayer or an image loaded through Glide, chosen by the item's storyItemTypeID (2 or
 * 1). Each video item keeps its own player and event listener on its PostTypeObject. For that
 * reason stopPlayer, pausePlayer, resumePlayer and releasePlayer act on the item's stored player
 * rather than on a view. Only the row whose position equals storyCallbacks.videoPlayerIndex gets
 * its media prepared or its full image loaded, while other rows show thumbnails. Progress goes
 * back through isStoryLoading, isStoryLoaded and setVideoDuration, and every video media source
 * reads through the shared caching data source.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.PostTypeObject
import com.jalnoto.bsochill.utils.CacheDataSourceCustom
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.getRequestOptions
import com.jalnoto.bsochill.views.viewInterfaces.StoryCallbacks
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

/**
 * The adapter writes to the PostTypeObject entries in data (player, listener, thumbnail view,
 * duration fields) and never copies the list, so callers share that state with it through
 * storiesList().
 */
class NewStoriesListAdapter(
    private val mContext: Context, private val data: MutableList<PostTypeObject>
) :
    RecyclerView.Adapter<NewStoriesListAdapter.StoryHolder>() {

    /**
     * One CacheDataSourceCustom, built once with the two size arguments shown, is the data source
     * factory for every ExtractorMediaSource this adapter creates, both in bind and in
     * resumePlayer.
     */
    private var caching: CacheDataSourceCustom =
        CacheDataSourceCustom(mContext, (100 * 1024 * 1024).toLong(), (5 * 1024 * 1024).toLong())
    private var layoutInflater: LayoutInflater
    /**
     * When this is null, bind still shows thumbnails and still creates a player, but it never
     * prepares it, never attaches the event listener and never loads an image's full content,
     * because each of those steps first checks this field.
     */
    var storyCallbacks: StoryCallbacks? = null

    // Holder of the most recently bound item
    var globalHolder: StoryHolder? = null

    init {
        layoutInflater = LayoutInflater.from(mContext)
    }

    /**
     * viewType is ignored: every item type inflates row_story_common, and bind switches views
     * inside it by storyItemTypeID.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryHolder {
        val view: View = layoutInflater.inflate(R.layout.row_story_common, parent, false)
        return StoryHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Returns the raw type id, which bind treats as 2 for video and 1 for image; here it only
     * separates RecyclerView's recycling pools, since onCreateViewHolder does not branch on it.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].storyItemTypeID
    }

    override fun onBindViewHolder(holder: StoryHolder, position: Int) {
        globalHolder = holder
        holder.bind(data[position], position)
    }

    /**
     * Hands out the backing list itself, not a copy; changes made through it reach the adapter
     * without any notify call from here.
     */
    fun storiesList(): MutableList<PostTypeObject> {
        return data
    }

    /**
     * Only clears playWhenReady, leaving the player prepared and its listener attached, so the
     * listener takes its final branch and reports loading for the current row. Because the state
     * is not idle, resumePlayer restarts it without preparing again. position must be a valid
     * index of data.
     */
    fun stopPlayer(position: Int) {
        if (position < data.size) {
            val simpleExoPlayer = data[position].simpleExoPlayer
            simpleExoPlayer?.playWhenReady = false
        }
    }


    /**
     * Acts only on a player that is currently set to play. stop() returns it to STATE_IDLE and the
     * item's listener is detached, so resumePlayer must later re-add the listener and prepare a
     * fresh media source. Any exception is printed and swallowed.
     */
    fun pausePlayer(position: Int) {
        try {
            if (position < data.size) {
                val pause = data[position].simpleExoPlayer
                if (pause?.playWhenReady == true) {
                    pause.playWhenReady = false
                    pause.playbackState
                    pause.stop()
                    if (data[position].eventListener != null) {
                        pause.removeListener(data[position].eventListener!!)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * -1 is rejected explicitly. A player that is idle, whether stopped by pausePlayer or created
     * by a bind that did not prepare it, gets its stored listener back (if the item has one) and a
     * new ExtractorMediaSource for storyItemContent. playWhenReady is then set in both cases, so a
     * player that stopPlayer only paused simply continues.
     */
    fun resumePlayer(position: Int) {
        if (position != -1 && position < data.size) {
            val simpleExoPlayer = data[position].simpleExoPlayer
            if (simpleExoPlayer != null && simpleExoPlayer.playbackState == Player.STATE_IDLE) {
                data[position].eventListener?.let { simpleExoPlayer.addListener(it) }
                simpleExoPlayer.prepare(
                    ExtractorMediaSource(
                        Uri.parse(data[position].storyItemContent),
                        caching, DefaultExtractorsFactory(), null, null
                    )
                )
            }
            simpleExoPlayer?.playWhenReady = true
        }
    }

    /**
     * position only gates the loop. Every video item's player is released, whether playing or not,
     * and the released player stays on the item until its next bind replaces it.
     */
    fun releasePlayer(position: Int) {
        if (position < data.size) {
            for (postTypeObject in data) {
                // Type 2 is the video type, the only one to which bind gives a player.
                if (postTypeObject.storyItemTypeID == 2) {
                    val simpleExoPlayer = postTypeObject.simpleExoPlayer
                    if (simpleExoPlayer != null) {
                        simpleExoPlayer.playWhenReady = false
                        simpleExoPlayer.release()
                    }
                }
            }
        }
    }

    inner class StoryHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Runs in full on every bind. For a video item, any player already on the item is stopped
         * and released first, so an item never holds two players, and a new player is attached to
         * this row's player view.
         */
        fun bind(item: PostTypeObject, position: Int) {
            with(itemView) {
                if (item.storyItemTypeID == 2) { //ExoPlayer
                    //Setting Cover
                    findViewById<ImageView>(R.id.ivBackground).scaleType = ImageView.ScaleType.FIT_CENTER
                    // Background and foreground both show storyItemThumbnail. The player view
                    // stays hidden until the listener sees a ready, playing state, or until the
                    // stored-duration branch below reveals it.
                    mContext.let {
                        GlideApp.with(mContext)
                            .load(item.storyItemThumbnail)
                            .thumbnail(
                                Glide.with(mContext).load(item.storyItemThumbnail).apply(
                                    getRequestOptions()
                                )
                            )
                            .apply(getRequestOptions())
                            .fitCenter()
                            .into(findViewById<ImageView>(R.id.ivBackground))
                        Glide.with(mContext)
                            .load(item.storyItemThumbnail)
                            .thumbnail(
                                Glide.with(mContext).load(item.storyItemThumbnail).apply(
                                    getRequestOptions()
                                )
                            )
                            .apply(getRequestOptions())
                            .into(findViewById<ImageView>(R.id.ivThumb))
                        findViewById<ImageView>(R.id.image).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivThumb).visibility = View.VISIBLE
                        itemView.findViewById<SimpleExoPlayerView>(R.id.player).visibility = View.GONE

                    }

                    // Loading is reported on every video bind, including rows that are not at
                    // videoPlayerIndex.
                    storyCallbacks?.isStoryLoading()


                    // A fresh bandwidth meter and adaptive track selector are created for each
                    // bind and feed only the player made below.
                    val bandWidMeter: BandwidthMeter = DefaultBandwidthMeter()
                    itemView.findViewById<SimpleExoPlayerView>(R.id.player).requestFocus()
                    val videoTrackSelectionFactory: TrackSelection.Factory =
                        AdaptiveTrackSelection.Factory(bandWidMeter)
                    val trackSelector: TrackSelector =
                        DefaultTrackSelector(videoTrackSelectionFactory)

                    item.let {
                        if (item.simpleExoPlayer != null) {
                            item.simpleExoPlayer?.stop()
                            item.simpleExoPlayer?.release()
                            item.simpleExoPlayer = null
                        }

                        // The thumbnail view is stored on the item so the listener and the
                        // stored-duration branch can hide it later.
                        item.ivThumb = findViewById(R.id.ivThumb)

                        val resources = mContext.resources
                        // Landscape fits the video inside the view; portrait keeps the view's
                        // width fixed and lets its height follow the video's aspect ratio.
                        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            itemView.findViewById<SimpleExoPlayerView>(R.id.player)
                                .setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                        } else {
                            itemView.findViewById<SimpleExoPlayerView>(R.id.player)
                                .setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH)
                        }


                        // Each player gets its own new load control and allocator, built from the
                        // positional values shown.
                        val loadControl: LoadControl = DefaultLoadControl(
                            DefaultAllocator(true, 16), 2000, 5000, 2500,
                            5000, -1, true
                        )


                        item.simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                            this@with.context, trackSelector, loadControl
                        )

                        itemView.findViewById<SimpleExoPlayerView>(R.id.player)
                            .player = item.simpleExoPlayer ?: throw NullPointerException()

                        val extractorsFactory = DefaultExtractorsFactory()

                        // Built on every bind but prepared only when this row is the current
                        // index; otherwise the player stays idle until resumePlayer prepares a
                        // source of its own.
                        val mediaSource: MediaSource = ExtractorMediaSource(
                            Uri.parse(item.storyItemContent),
                            caching, extractorsFactory, null, null
                        )

                        // Everything inside this block runs only for the row at videoPlayerIndex.
                        if ((storyCallbacks != null) && (position == storyCallbacks!!.videoPlayerIndex)) {

                            // Within this adapter, durationSet is made true only by the listener,
                            // after it stores duration. A rebind of an already played item can
                            // therefore show the player and report the stored duration at once,
                            // here using adapterPosition rather than the bind-time position.
                            if (item.durationSet) {
                                itemView.findViewById<SimpleExoPlayerView>(R.id.player).visibility =
                                    View.VISIBLE
                                item.ivThumb?.visibility = View.GONE


                                if (storyCallbacks != null) {
                                    storyCallbacks!!.setVideoDuration(
                                        item.duration
                                            ?: throw NullPointerException(), adapterPosition
                                    )
                                }
                                storyCallbacks?.isStoryLoaded()

                            }

                            // The listener is created afresh on every bind, so it captures this
                            // bind's position, item and holder view.
                            item.eventListener = null
                            if (item.eventListener == null) {
                                // The branches split player events three ways: a ready, playing
                                // state before the duration is known; any playing state other than
                                // buffering once it is known; and everything else, including
                                // buffering, idle and paused states.
                                item.eventListener = object : Player.DefaultEventListener() {
                                    override fun onPlayerStateChanged(
                                        playWhenReady: Boolean,
                                        playbackState: Int
                                    ) {
                                        super.onPlayerStateChanged(playWhenReady, playbackState)
                                        // Example: item 3 is bound while videoPlayerIndex is 3 and
                                        // reaches STATE_READY with playWhenReady true and
                                        // durationSet false. Its duration is sent with position 3
                                        // and saved, and durationSet keeps this branch from
                                        // running again. isStoryLoaded below is called even if the
                                        // index has moved on.
                                        if ((playWhenReady) && (playbackState == Player.STATE_READY) && (!item.durationSet)) {
                                            //Player ready and getting duration
                                            itemView.findViewById<SimpleExoPlayerView>(R.id.player).visibility =
                                                View.VISIBLE
                                            itemView.findViewById<SimpleExoPlayerView>(R.id.player).keepScreenOn =
                                                true
                                            item.ivThumb?.visibility = View.GONE

                                            val tempPosition: Int = position

                                            // Compares the bind-time position with the current
                                            // index. If the index has changed since bind, the
                                            // duration is neither reported nor stored and
                                            // durationSet stays false, so the next ready, playing
                                            // event enters this branch again.
                                            if (tempPosition == storyCallbacks?.videoPlayerIndex) {
                                                val duration: Long? =
                                                    item.simpleExoPlayer?.duration
                                                if (duration != null) {
                                                    if (storyCallbacks != null) {
                                                        storyCallbacks!!.setVideoDuration(
                                                            duration,
                                                            position
                                                        )
                                                    }

                                                    item.duration = duration
                                                    item.durationSet = true


                                                }
                                            }

                                            storyCallbacks?.isStoryLoaded()
                                        } else {
                                            // Once the duration is known, any playing state except
                                            // buffering counts as loaded: READY after a rebind,
                                            // and also ENDED while playWhenReady is still true.
                                            if ((playbackState != Player.STATE_BUFFERING) && (playWhenReady) && (item.durationSet)) {
                                                itemView.findViewById<SimpleExoPlayerView>(R.id.player).visibility =
                                                    View.VISIBLE

                                                itemView.findViewById<SimpleExoPlayerView>(R.id.player).keepScreenOn =
                                                    true
                                                item.ivThumb?.visibility = View.GONE

                                                val tempPosition: Int =
                                                    position

                                                if (tempPosition == storyCallbacks?.videoPlayerIndex) {

                                                    storyCallbacks?.isStoryLoaded()
                                                }
                                            } else {
                                                // Buffering, idle, paused, or ready but not yet
                                                // playing all end here. The thumbnail is still
                                                // hidden, the screen may sleep, and loading is
                                                // reported for the current row; for example,
                                                // stopPlayer clearing playWhenReady arrives here.
                                                item.ivThumb?.visibility = View.GONE
                                                itemView.findViewById<SimpleExoPlayerView>(R.id.player).keepScreenOn =
                                                    false

                                                val tempPosition: Int =
                                                    position

                                                if (tempPosition == storyCallbacks?.videoPlayerIndex) {

                                                    storyCallbacks?.isStoryLoading()
                                                }
                                            }
                                        }

                                    }
                                }//eventListener
                            } else {
                                item.simpleExoPlayer?.removeListener(
                                    item.eventListener
                                )
                            }


                            // Attached only for the current row; other rows' players receive a
                            // stored listener later through resumePlayer, if the item has one.
                            item.simpleExoPlayer?.addListener(
                                item.eventListener
                            )

                            // Prepare and play start together and loading is reported now; the
                            // listener reports loaded later, once the player reaches a ready,
                            // playing state.
                            storyCallbacks?.let {
                                if (position == storyCallbacks!!.videoPlayerIndex) {
                                    item.simpleExoPlayer?.prepare(mediaSource)
                                    item.simpleExoPlayer?.playWhenReady = true

                                    storyCallbacks?.isStoryLoading()
                                }
                            }

                        }// end of loading Player


                    }// end of item let exo-player

                }
                else if (item.storyItemTypeID == 1) { //Image

                    // Image rows show only the image view over the background, with the player and
                    // thumbnail views hidden.
                    findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    itemView.findViewById<SimpleExoPlayerView>(R.id.player).visibility =
                        View.GONE
                    itemView.findViewById<ImageView>(R.id.ivThumb).visibility = View.GONE

                    storyCallbacks?.isStoryLoading()

                    // The background is the thumbnail forced to 20 by 20 pixels and
                    // center-cropped, which gives a low-resolution fill behind the image.
                    itemView.findViewById<ImageView>(R.id.ivBackground).scaleType = ImageView.ScaleType.CENTER_CROP
                    mContext.let {
                        GlideApp.with(mContext)
                            .load(item.storyItemThumbnail)
                            .thumbnail(
                                Glide.with(mContext).load(item.storyItemThumbnail).apply(
                                    getRequestOptions()
                                )
                            )
                            .centerCrop()
                            .override(20, 20)
                            .into(findViewById<ImageView>(R.id.ivBackground))

                        // Full content loads only for the current row, and the thumbnail request
                        // stands in as an interim picture while storyItemContent loads.
                        if ((storyCallbacks != null) && (position == storyCallbacks!!.videoPlayerIndex)) {
                            GlideApp.with(mContext)
                                .load(item.storyItemContent)
                                .thumbnail(
                                    Glide.with(mContext).load(item.storyItemThumbnail).apply(
                                        getRequestOptions()
                                    )
                                )
                                .apply(getRequestOptions())
                                .listener(object :RequestListener<Drawable>{
                                    // Reports loaded only if the bind-time position is still the
                                    // current index; returning false lets Glide place the drawable
                                    // into the image view as usual.
                                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                                        val tempPosition: Int = position

                                        if (tempPosition == storyCallbacks?.videoPlayerIndex) {

                                            storyCallbacks?.isStoryLoaded()
                                        }
                                        return  false
                                    }

                                    // A failed load reports loading rather than loaded, so the
                                    // caller sees the story as not ready; returning false leaves
                                    // Glide's own failure handling in place.
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {

                                        val tempPosition: Int = position

                                        if (tempPosition == storyCallbacks?.videoPlayerIndex) {

                                            storyCallbacks?.isStoryLoading()
                                        }

                                        return  false
                                    }

                                })
                                .into(findViewById<ImageView>(R.id.image))

                        }
                    }

                }

                setOnClickListener{

                }
            }
        }
    }


}
