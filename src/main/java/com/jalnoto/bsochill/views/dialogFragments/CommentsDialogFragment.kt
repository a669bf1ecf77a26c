/*
 * Shows the comments of one post in a sliding, bottom-aligned, full-screen list dialog and lets
 * the user add a comment. newInstance puts the post id in the arguments. bindViews creates the
 * view model, registers its observers and reads the post id, so setData, which starts the load,
 * must run after it. Each observer edits the shared commentList and calls setView to refresh the
 * adapter. On close the host gets the final count, and tapping a profile decides whether video
 * resumes or music stops.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Comments
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.getCurrentCommentTime
import com.jalnoto.bsochill.utils.hideKeyboard
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.viewModels.CommentsViewModel
import com.jalnoto.bsochill.views.adapters.CommentsListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.MediaPlayerAction
import com.jalnoto.bsochill.views.viewInterfaces.OpenFeedsProfile
import com.jalnoto.bsochill.views.viewInterfaces.UpdateComment
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback

class CommentsDialogFragment : BaseRecyclerDialogFragment() {
    /**
     * Set in bindViews; setData or postComment before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commentViewModel: CommentsViewModel

    private var postId: Int? = null
    /**
     * Never changed from 0 here, so only top-level comments are requested, and each commentsList
     * emission replaces the list instead of appending to it.
     */
    private var commentParentId: Int = 0

    private val commentList: MutableList<Comments> = mutableListOf()
    var musicPlayerActions: MediaPlayerAction? = null
    var updateComment: UpdateComment? = null
    var videoCallback: VideoPlayCallback? = null
    /**
     * Holds the same commentList instance, so edits to it appear after notifyDataSetChanged; being
     * lazy, it reads openProfile, declared below, only after that field is set.
     */
    private val commentsAdapter: CommentsListAdapter by lazy {
        CommentsListAdapter(requireContext(), commentList).apply {
            openFeedsProfile = openProfile
        }
    }

    /**
     * Non-null only after a profile tap; onDestroyView then stops music for that id instead of
     * resuming video.
     */
    private var profileId: Int? = null
    private var openProfile: OpenFeedsProfile = object : OpenFeedsProfile {
        override fun openProfile(id: Int) {
            profileId = id
            dismiss()
        }
    }

    companion object {
        fun newInstance(postId: Int): CommentsDialogFragment {
            val fragment = CommentsDialogFragment()
            val bundle = Bundle()
            bundle.putInt("postId", postId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun showSlide(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_comments
    }

    override fun isBottomGravity(): Boolean {
        return true
    }

    override fun isFullScreenDialog(): Boolean {
        return true
    }

    override fun bindViews(view: View) {
        commentViewModel = ViewModelProviders.of(this)[CommentsViewModel::class.java]
        observeViewModel()

        // Stays null without arguments; with arguments but no "postId" key, getInt gives 0.
        postId = arguments?.getInt("postId")

        requireView().findViewById<ImageView>(R.id.ivSend).setOnClickListener {
            postComment()
        }
    }

    override fun setData() {
        disableRefreshLayout()

        // Without device data nothing loads and no profile photo is shown.
        getDeviceData()?.let { deviceData ->
            GlideApp.with(requireContext())
                .load(deviceData.profilePhoto)
                .apply(getCircularDarkRequestOptions())
                .into(requireView().findViewById<ImageView>(R.id.ivProfile))

            postId?.let {
                commentViewModel.loadPostComments(
                    it,
                    commentParentId,
                    deviceData.userID,
                    deviceData.userAuthenticationKey,
                    deviceData.membershipTypeID,
                    deviceData.userDeviceID
                )
            }
        }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = commentsAdapter

    override fun pullDownToRefresh() {
        disableRefreshLayout()
    }

    override fun loadMoreItems() {
    }

    private fun observeViewModel() {
        // The refresh spinner serves only as a loading indicator, since pulling down just disables
        // it again.
        commentViewModel.isLoading.observe(this, Observer {
            it?.let { loading ->
                if (loading)
                    enableRefreshLayout()
                else
                    disableRefreshLayout()
            }
        })

        // Any emission clears the input and hides the keyboard; send is enabled only when the
        // value is false.
        commentViewModel.disableSend.observe(this, Observer {
            it?.let { disable ->
                requireView().findViewById<ImageView>(R.id.ivSend).isEnabled = !disable
                requireView().findViewById<EditText>(R.id.etComments).setText(null)
                hideKeyboard()
            }
        })

        commentViewModel.commentsList.observe(this, Observer {
            it?.let { comments ->
                if (commentParentId == 0)
                    commentList.clear()
                commentList.addAll(comments)
                setView()
            }
        })

        // Builds the new comment locally from the returned id and text plus the user's own data,
        // so the list is not reloaded.
        commentViewModel.newComment.observe(this, Observer {
            it?.let { update ->
                val deviceData = userPreferences.deviceData
                deviceData?.let {
                    val newComment = Comments(
                        update.commentId,
                        commentParentId,
                        this.postId!!,
                        deviceData.userID,
                        update.commentString,
                        getCurrentCommentTime(),
                        deviceData.displayName,
                        deviceData.profilePhoto,
                        0,
                        0,
                        getCurrentCommentTime()
                    )

                    commentList.add(newComment)
                    setView()
                    // Reports the new count at once; onDestroyView reports it again on close.
                    updateComment?.updateCount(commentList.size)
                }
            }
        })
    }

    /**
     * After any change, scrolls to the last item so the newest comment shows; with 5 comments it
     * scrolls to position 4.
     */
    private fun setView() {
        if (commentList.isEmpty())
            showNoDataTextView(R.string.no_comments_available)
        else
            hideNoDataTextView()

        commentsAdapter.notifyDataSetChanged()

        if (commentList.isNotEmpty())
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(commentList.size - 1)
    }

    /**
     * Sends the trimmed text; does nothing if device data or postId is missing.
     */
    private fun postComment() {
        getDeviceData()?.let { deviceData ->
            postId?.let {
                commentViewModel.addComment(
                    requireView().findViewById<EditText>(R.id.etComments).text.toString().trim(),
                    it,
                    commentParentId,
                    deviceData.userID,
                    deviceData.userAuthenticationKey,
                    deviceData.membershipTypeID,
                    deviceData.userDeviceID
                )
            }
        }
    }

    override fun onDestroyView() {
        // The count is reported whether or not anything changed.
        updateComment?.updateCount(commentList.size)
        // A profile tap sets profileId, so music for that profile stops and video is not resumed;
        // a plain close resumes video.
        if (profileId == null)
            videoCallback?.resumePlay()
        profileId?.let {
            musicPlayerActions?.stopMusicPlayer(it)
        }
        super.onDestroyView()
    }
}
