/*
 * Pages through posts, and the adapter keeps a single set of playback state that all rows share:
 * globalHolder, storiesAdapter and videoPlayerNumber. Each bind hands that state to the row being
 * bound. It pauses the previous row's StoriesView and player, then builds a new
 * NewStoriesListAdapter from the post's stories. After that, StoriesView drives the row through
 * onNext, onPrev and onComplete. Those events move the player index and scroll rvStories, or ask
 * StoryMainCallbacks for the next post. Binding the last position also asks loadMoreInterface for
 * more posts.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.customViews.storyView.NonScrollLayoutManager
import com.jalnoto.bsochill.views.customViews.storyView.StoriesView
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.StoryMainCallbacks

/**
 * Posts shown one a page with only their stories, author and text; a tap shows or hides the
 * author and text (showUI). As in FeedsListAdapter, only the row on screen (globalHolder) plays.
 */
class PostDetailAdapter(val mContext: Context, val data: MutableList<Post>, val type: Int) :
        RecyclerView.Adapter<PostDetailAdapter.FeedsHolder>() {

    var storyMainCallbacks: StoryMainCallbacks? = null
    var loadMoreInterface: LoadMoreInterface? = null
    /**
     * Index of the story now playing in storiesAdapter; bind resets it to 0 and showStory moves
     * it.
     */
    var videoPlayerNumber = 0
    var storiesLoaded = false
    /**
     * Replaced on every bind, so any reference kept to an earlier adapter points at a player no
     * row shows any more.
     */
    var storiesAdapter = NewStoriesListAdapter(mContext, mutableListOf())
    /**
     * The row that owns playback; showStory and onComplete ignore StoriesView events from any
     * other row.
     */
    var globalHolder: FeedsHolder? = null
    var showUI = true
        set(value) {
            field = value
            // Only the playing row is updated at once; other rows read the flag in showUI on their
            // next bind.
            globalHolder?.showUI()
        }
    private val layoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedsHolder {
        return FeedsHolder(layoutInflater.inflate(R.layout.row_post_detail, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: FeedsHolder, position: Int) {
        holder.bind(data[position], position)
        // Runs on every bind of the last position, including a rebind of that same row from
        // onComplete.
        if (position == data.size - 1) loadMoreInterface?.loadMoreItems()
    }

    inner class FeedsHolder(itemView: View) : RecyclerView.ViewHolder(itemView), StoriesView.StoriesListener {
        val adapter: PostDetailAdapter get() = this@PostDetailAdapter
        val rvStories: RecyclerView = itemView.findViewById(R.id.rvStories)
        val mStoriesView: StoriesView = itemView.findViewById(R.id.mStoriesView)
        private val llTouch: View = itemView.findViewById(R.id.llTouch)
        private val csInsideTop: View = itemView.findViewById(R.id.csInsideTop)
        private val ivProfile: ImageView = itemView.findViewById(R.id.ivProfile)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        /**
         * Set by bind and read by PostDetailVideoPlayCallback when the profile screen hands
         * playback back.
         */
        var mPosition = 0
        /**
         * Set when another row takes over playback and cleared when this row is bound again.
         */
        var skipped = false

        init {
            rvStories.layoutManager = NonScrollLayoutManager(mContext)
            // StoriesView reports story changes and the end of the stories to this holder.
            mStoriesView.storiesListener = this
            ivProfile.setOnClickListener { openProfile() }
        }

        fun bind(post: Post, position: Int) {
            mPosition = position
            GlideApp.with(mContext).load(post.profilePhoto).apply(getCircularDarkRequestOptions()).into(ivProfile)
            tvName.text = post.displayName
            tvDescription.text = post.postText
            // A new listener on each bind, so a recycled holder acts on the post it now shows.
            llTouch.setOnClickListener(ToggleUiClickListener(this, position, post))
            showUI()
            // This row becomes the one that plays: the last row's stories stop, this post's load.
            globalHolder?.takeIf { it !== this }?.let {
                it.skipped = true
                it.mStoriesView.pause()
            }
            // The outgoing adapter's player is paused and its callbacks dropped before it is
            // replaced, so the old adapter no longer reports to a holder.
            storiesAdapter.pausePlayer(videoPlayerNumber)
            storiesAdapter.storyCallbacks = null
            globalHolder = this
            skipped = false
            storiesLoaded = false
            videoPlayerNumber = 0
            // Built from a copy of the post's story list; its callbacks point at this holder.
            storiesAdapter = NewStoriesListAdapter(mContext, post.storyContents.toMutableList()).apply {
                storyCallbacks = FeedsHolderStoryCallbacks(this@FeedsHolder)
            }
            // The StoriesView segment count must match the stories in the new adapter.
            mStoriesView.setStoriesCount(post.storyContents.size)
            rvStories.adapter = storiesAdapter
        }

        fun showUI() {
            csInsideTop.visibility = if (showUI) View.VISIBLE else View.GONE
            // The description stays hidden when it is blank, even while the UI is shown.
            tvDescription.visibility = if (showUI && tvDescription.text.isNotBlank()) View.VISIBLE else View.GONE
        }

        fun resumePlayer(position: Int) {
            // Resumes the story at videoPlayerNumber along with the StoriesView progress.
            storiesAdapter.resumePlayer(videoPlayerNumber)
            mStoriesView.resume()
        }

        private fun openProfile() {
            // adapterPosition is -1 when the holder is not attached; getOrNull then gives null and
            // the tap does nothing.
            val post = data.getOrNull(adapterPosition) ?: return
            // Playback stops before the profile opens; the profile's PostDetailVideoPlayCallback
            // later calls resumePlayer.
            storiesAdapter.stopPlayer(videoPlayerNumber)
            mStoriesView.pause()
            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                    ProfileFragment.newInstance(post.userID).apply { videoCallback = PostDetailVideoPlayCallback(this@FeedsHolder) },
                    "Others Profile", R.id.flContainer)
        }

        override fun onNext(index: Int) = showStory(index)

        override fun onPrev(index: Int) = showStory(index)

        private fun showStory(index: Int) {
            if (globalHolder !== this) return
            storiesAdapter.pausePlayer(videoPlayerNumber)
            // Example: onNext(2) while story 1 plays pauses player 1, sets the index to 2, scrolls
            // to it and rebinds item 2.
            videoPlayerNumber = index
            rvStories.scrollToPosition(index)
            storiesAdapter.notifyItemChanged(index)
        }

        /** All stories seen: the next post plays (the last one again). */
        override fun onComplete() {
            if (globalHolder !== this) return
            storiesAdapter.pausePlayer(videoPlayerNumber)
            // On the last post, notifyItemChanged rebinds this row, and bind restarts its stories
            // from index 0.
            if (adapterPosition < data.size - 1) storyMainCallbacks?.requestNextStory()
            else notifyItemChanged(adapterPosition)
        }
    }
}
