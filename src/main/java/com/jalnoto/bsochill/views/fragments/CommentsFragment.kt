/*
 * Shows the comments of one post in a recycler-view screen and lets the user post new ones. The
 * post id comes in through the "postId" argument that newInstance sets. bindViews creates the view
 * model, subscribes to its live data and wires the send button; setData then asks the view model
 * for the post's comments using the stored device data. Loaded comments and newly posted ones both
 * go into the shared commentList, which backs the adapter. setView then toggles the empty-state
 * text and refreshes the adapter, and the comment count is reported to updateComment.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Comments
import com.jalnoto.bsochill.utils.getCurrentCommentTime
import com.jalnoto.bsochill.utils.hideKeyboard
import com.jalnoto.bsochill.viewModels.CommentsViewModel
import com.jalnoto.bsochill.views.adapters.CommentsListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.UpdateComment
import kotlinx.android.synthetic.main.fragment_comments.view.*

class CommentsFragment : BaseRecyclerViewFragment() {
    // Parent id sent with every load and post; while it is 0, each loaded list replaces
    // commentList instead of being appended to it.
    private var commentParentId = 0
    private var postId: Int? = null
    private val commentList = mutableListOf<Comments>()
    // Lazy, so requireContext is only called on first use. The adapter holds this same list
    // instance, so changes made here appear after notifyDataSetChanged.
    private val commentsAdapter by lazy { CommentsListAdapter(requireContext(), commentList) }
    private lateinit var commentViewModel: CommentsViewModel
    var updateComment: UpdateComment? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_comments
    }

    override fun bindViews(view: View) {
        commentViewModel = ViewModelProviders.of(this).get(CommentsViewModel::class.java)
        observeViewModel()
        setToolbar()
        // Stays null if no arguments were set, in which case setData and postComment send nothing.
        postId = arguments?.getInt("postId")
        this.view!!.ivSend.setOnClickListener {
            postComment()
        }
    }

    private fun setToolbar() {
        view!!.tvTbTitle.text = getString(R.string.comments)
        (view!!.incToolbar as Toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return commentsAdapter
    }

    override fun setData() {
        // Hides the indicator first; the isLoading observer turns it back on while the request
        // runs.
        disableRefreshLayout()
        val userData = getDeviceData()
        // A request is made only when both device data and postId are present.
        userData?.let { data ->
            postId?.let {
                commentViewModel.apply {
                    loadPostComments(
                        it,
                        commentParentId,
                        data.userID,
                        data.userAuthenticationKey,
                        data.membershipTypeID,
                        data.userDeviceID
                    )
                }
            }
        }
    }

    override fun loadMoreItems() {

    }

    /**
     * Observe [CommentsViewModel]'s liveData to control pull to refresh ,views etc
     */
    private fun observeViewModel() {
        commentViewModel.apply {
            isLoading.observe(this@CommentsFragment, Observer { isRefreshing ->
                if (isRefreshing!!)
                    enableRefreshLayout()
                else disableRefreshLayout()
            })
            // On true the send button is disabled; on false it is re-enabled. Either way the input
            // is cleared and the keyboard hidden.
            disableSend.observe(this@CommentsFragment, Observer {
                it?.let {
                    view!!.ivSend.isEnabled = !it
                    view!!.etComments.setText(null)
                    this@CommentsFragment.hideKeyboard()
                }
            })
            commentsList.observe(this@CommentsFragment, Observer { list ->
                list?.let { listData ->
                    listData.run {
                        // Example: with parent 0, a first load of 3 comments and a second of 5
                        // leave 5 items, not 8.
                        if (commentParentId == 0)
                            commentList.clear()
                        commentList.addAll(this)
                        setView()
                    }
                }
            })
            checkResponse.observe(this@CommentsFragment, Observer {
                it?.let {
                    this@CommentsFragment.handleError(it)
                }
            })

            // Appends a locally built comment from the returned id and text plus the stored
            // profile, with zero counts and a "Now" label, instead of reloading the list.
            newComment.observe(this@CommentsFragment, Observer { commentData ->
                commentData?.let {
                    val userData = userPreferences.userProfile
                    userData?.let { user ->
                        commentList.add(
                            Comments(
                                it.commentId,
                                commentParentId,
                                postId!!, user.userID, it.commentString, getCurrentCommentTime(),
                                user.displayName, user.profilePhoto, 0, 0, "Now"
                            )
                        )
                        setView()
                        // The reported count already includes the comment just added.
                        updateComment?.updateCount(commentList.size)
                    }
                }
            })
        }
    }

    override fun pullDownToRefresh() {
        // Pull-to-refresh only hides the indicator and does not reload the comments.
        disableRefreshLayout()
    }

    private fun setView() {
        if (commentList.isEmpty()) {
            showNoDataTextView(R.string.no_comments_available)
        } else {
            hideNoDataTextView()
        }
        commentsAdapter.notifyDataSetChanged()
    }

    /**
     * Calls view model function to hit end
     * point to post comment to a post
     */
    private fun postComment() {
        getDeviceData()?.let { safeDeviceData ->
            postId?.let {
                // The text is trimmed before sending, but empty text is not filtered out here.
                val comment = view!!.etComments.text.toString()
                commentViewModel.addComment(
                    comment.trim(), it, commentParentId, safeDeviceData.userID,
                    safeDeviceData.userAuthenticationKey, safeDeviceData.membershipTypeID,
                    safeDeviceData.userDeviceID
                )
            }
        }
    }


    override fun onDestroyView() {
        // Reports the final count before the view is torn down.
        updateComment?.updateCount(commentList.size)
        super.onDestroyView()
    }

    companion object {
        fun newInstance(postId: Int): CommentsFragment {
            val commentsFragment = CommentsFragment()
            val bundle = Bundle()
            // Uses the same "postId" key that bindViews reads back.
            bundle.putInt("postId", postId)
            commentsFragment.arguments = bundle
            return commentsFragment
        }
    }
}
