/*
 * Shows a post's counters, tag count, location and description in a dialog that slides up from the
 * bottom. newInstance stores the Post in the arguments, and bindViews reads it back before
 * populateData fills the views and sets click listeners. Most taps dismiss the dialog first, then
 * push another fragment into flContainer through addSlidingFragmentBackStack. The comments row
 * opens a separate comments dialog instead. When the view is torn down, onDestroyView notifies the
 * optional callbacks, depending on whether openProfile stored a profile id.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Comments
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.convertNumberToWords
import com.jalnoto.bsochill.views.customViews.readMoreTextView.Link
import com.jalnoto.bsochill.views.fragments.HashTagPostListFragment
import com.jalnoto.bsochill.views.fragments.InfoFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.fragments.UsersListFragment
import com.jalnoto.bsochill.views.viewInterfaces.MediaPlayerAction
import com.jalnoto.bsochill.views.viewInterfaces.OpenFeedsProfile
import com.jalnoto.bsochill.views.viewInterfaces.UpdateComment
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback
import kotlinx.android.synthetic.main.dialog_fragment_post_details.view.*
import java.util.regex.Pattern

class PostDetailDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * The post goes under the key "post", the same key bindViews reads. Creating the fragment
         * any other way leaves post null, and populateData then throws at its first post!! access.
         */
        fun newInstance(post: Post): PostDetailDialogFragment {
            val fragment = PostDetailDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("post", post)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var post: Post? = null

    override fun init() {
        dialog.setCancelable(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_post_details
    }

    override fun bindViews(view: View) {
        // This must run before populateData, because every access there uses post!! and view!!.
        post = arguments?.getParcelable("post")
        populateData()
    }

    override fun isFullScreenDialog(): Boolean {
        return false
    }

    override fun isBottomGravity(): Boolean {
        return true
    }

    override fun showSlide(): Boolean {
        return true
    }

    private fun populateData() {
        // Each counter is formatted by convertNumberToWords. The tag label is built directly from
        // the number, for example a tagCount of 3 gives "3 Tags", and the label is hidden when the
        // count is 0.
        view!!.tvViews.text = (convertNumberToWords(post!!.views))
        view!!.tvLikes.text = (convertNumberToWords(post!!.favorites))
        view!!.tvFlames.text = (convertNumberToWords(post!!.crystals))
        view!!.tvComments.text = (convertNumberToWords(post!!.comments))
        view!!.tvStars.text = (convertNumberToWords(post!!.stars))
        view!!.tvTagCount.text = ("${post!!.tagCount} Tags")
        view!!.tvTagCount.visibility = if (post!!.tagCount > 0) View.VISIBLE else View.GONE
        // postLocation is dereferenced with !!, so a null location throws here, while an empty
        // string only hides the label.
        view!!.tvLocation.visibility = (if (post!!.postLocation!!.isEmpty()) View.GONE else View.VISIBLE)
        view!!.tvLocation.text = (post!!.postLocation)

        view!!.ivFlames.setOnClickListener { openCrystalGuidelines() }

        view!!.llComments.setOnClickListener {
            // When comments are turned off for the post, the tap is ignored and the dialog stays
            // open.
            if (post!!.isCommentsOn) commentPost()
        }

        view!!.tvTagCount.setOnClickListener {
            openLikeUsers(21)
        }

        view!!.bottom_sheet.setOnClickListener {
            dialog.dismiss()
                }
        view!!.llLikes.setOnClickListener {
            // The likes and views lists open only when membershipTypeID equals 3. If deviceData is
            // null, the comparison is false and the tap does nothing.
            if (deviceData?.membershipTypeID == 3)
                openLikeUsers(13)
        }

        view!!.llView.setOnClickListener {
            if (deviceData?.membershipTypeID == 3)
                openLikeUsers(14)
        }


        if (TextUtils.isEmpty(post!!.postDescription)) {
            view!!.flDescription.visibility = View.GONE
        } else {
            view!!.flDescription.visibility = View.VISIBLE
            // The link-aware view is used only when the text contains '#' or '@'. Each branch
            // shows one description view and hides the other, so exactly one is visible.
            if (post!!.postDescription!!.contains("#") || post!!.postDescription!!.contains("@")) {
                view!!.tvDescriptionNormal.visibility = View.GONE
                view!!.tvDescription.visibility = View.VISIBLE
                // The description is trimmed, and the links are applied to the text by build() at
                // the end of the chain.
                view!!.tvDescription.setText(post!!.postDescription!!.trim()).addLinks(mutableListOf(
                    Link(Pattern.compile("string")).apply {
                        setTextColor(Color.BLACK)
                        setTextStyle(Link.TextStyle.BOLD)
                    },
                    Link(Pattern.compile("(#\\w+)")).apply {
                        setTextColor(Color.BLACK)
                        setTextStyle(Link.TextStyle.BOLD)
                        setUnderlined(false)
                        setClickListener { hashTag ->
                            dialog.dismiss()
                            requireFragmentManager().addSlidingFragmentBackStack(
                                HashTagPostListFragment.newInstance(hashTag), requireActivity().getString(R.string.hash_tags),R.id.flContainer
                            )
                        }
                    },
                    Link(Pattern.compile("(@\\w+)")).apply {
                        setTextColor(Color.BLACK)
                        setTextStyle(Link.TextStyle.BOLD)
                        setUnderlined(false)
                        setClickListener { profileName ->
                            dialog.dismiss()
                            requireFragmentManager().addSlidingFragmentBackStack(
                                ProfileFragment.newInstance(profileName), requireActivity().getString(R.string.hash_tags),
                                R.id.flContainer
                            )
                        }
                    }
                )).build()
            } else {
                view!!.tvDescriptionNormal.visibility = View.VISIBLE
                view!!.tvDescription.visibility = View.GONE
                view!!.tvDescriptionNormal.text = post!!.postDescription
            }
        }
    }

    var updateComment: UpdateComment? = null
    var musicPlayerActions: MediaPlayerAction? = null
    var videoCallback: VideoPlayCallback? = null
    private var profileId: Int? = null
    private val commentList: MutableList<Comments> = mutableListOf()

    /**
     * Records the chosen profile id and dismisses the dialog. onDestroyView then sees a non-null
     * profileId and stops the music player instead of resuming video.
     */
    private var openProfile = object : OpenFeedsProfile{
        override fun openProfile(profileId: Int) {
            this@PostDetailDialogFragment.profileId = profileId
            dismiss()
        }
    }

    /**
     * The type value is passed through unchanged to UsersListFragment, together with the post id.
     * The dialog is dismissed before the new fragment is added.
     */
    private fun openLikeUsers(type: Int) {
        dialog.dismiss()
        requireFragmentManager().addSlidingFragmentBackStack(
            UsersListFragment.newInstance(post!!.postID, type), "post features",
            R.id.flContainer
        )
    }

    private fun openCrystalGuidelines() {
        dialog.dismiss()
        requireFragmentManager().addSlidingFragmentBackStack(
            InfoFragment.newInstance("https://www.social-feed.example/crystal/index.html"),requireActivity().getString(R.string.info_fragment),
            R.id.flContainer
        )
    }

    private fun commentPost() {
        dialog.dismiss()
        // The tag check keeps a second comments dialog from being shown on top of one that is
        // already open.
        if (requireFragmentManager().findFragmentByTag("comments") == null)
            CommentsDialogFragment.newInstance(post!!.postID)
                .show(requireFragmentManager(), "comments")
    }

    override fun onDestroyView() {
        // This reports the current size of commentList to the listener when the view is torn
        // down and the list holds any comments.
        if (commentList.isNotEmpty()) updateComment?.updateCount(commentList.size)
        // The two callbacks are exclusive. With no profile id, video playback resumes. With one,
        // the music player is stopped with that id.
        if(profileId == null)  videoCallback?.resumePlay()
        profileId?.let { musicPlayerActions?.stopMusicPlayer(it) }
        super.onDestroyView()
    }

}
