/*
 * Shows one challenge's header and a two-column grid of its posts, and lets the user enter the
 * challenge through the camera screen. bindViews reads the ExploreDetails argument, registers the
 * LiveData observers and wires the rewarded ad and the buttons; setData then requests the
 * challenge detail. When the detail arrives its first entry fills the header and the first page of
 * posts is requested, and each page that arrives is merged into postList before the adapter is
 * notified. lastPostId is shared by the request, the merge and the adapter notification: -1 means
 * first page or refresh, otherwise it is the post count before the page. Members whose
 * membershipTypeID is 1 must earn a reward from the video ad before the camera opens, while others
 * go straight to it.
 */
package com.jalnoto.bsochill.views.fragments

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.ExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.challengeRemaining
import com.jalnoto.bsochill.utils.convertSimpleUtcDate
import com.jalnoto.bsochill.utils.convertUtcDateMillis
import com.jalnoto.bsochill.utils.getCurrentDateMillis
import com.jalnoto.bsochill.utils.getSpannableString
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.activities.CameraActivity
import com.jalnoto.bsochill.views.adapters.ExploreDetailsListAdapter
import com.jalnoto.bsochill.views.dialogFragments.EnterChallengeDialogFragment
import com.jalnoto.bsochill.views.viewInterfaces.ChallengeOptionListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class ExploreDetailsFragment : BaseRecyclerViewFragment() {

    private var exploreData: ExploreDetails? = null
    private lateinit var exploreViewModel: ExploreViewModel
    /**
     * Cleared when a video starts and set by onRewarded, so closing the ad before the reward is
     * granted does not open the camera.
     */
    private var isRewarded = false
    private var rewardAd: RewardedVideoAd? = null
    /**
     * -1 marks a first load or a refresh, which makes the observer clear postList and setView do a
     * full notify. Any other value is both the offset sent with the request and the adapter
     * position where the new page starts.
     */
    private var lastPostId: Int? = -1
    private val postList: ArrayList<Post> = ArrayList()

    /**
     * Lazy because requireContext needs an attached fragment. The adapter holds postList itself,
     * so the list changes here only show after the notify calls in setView.
     */
    private val mAdapter by lazy {
        ExploreDetailsListAdapter(requireContext(), postList)
    }

    companion object {
        /**
         * The details go under the "data" key, which bindViews reads back.
         */
        fun newInstance(exploreDetails: ExploreDetails): ExploreDetailsFragment {
            val fragment = ExploreDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", exploreDetails)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_explore_details

    override fun bindViews(view: View) {
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        exploreData = arguments?.getParcelable("data")
        observeViewModel()

        rewardAd = MobileAds.getRewardedVideoAdInstance(requireActivity())

        rewardAd?.rewardedVideoAdListener = object : RewardedVideoAdListener {
            // A fresh ad is requested after every close so the next tap can show one, and the
            // camera opens only if this viewing granted the reward.
            override fun onRewardedVideoAdClosed() {
                reloadAd()
                if (isRewarded)
                    openCamera()
            }

            override fun onRewardedVideoAdLeftApplication() {
                reloadAd()
            }

            override fun onRewarded(p0: RewardItem?) {
                isRewarded = true
            }

            override fun onRewardedVideoAdLoaded() {

            }

            override fun onRewardedVideoAdOpened() {
            }

            // Resetting here keeps a reward from an earlier viewing from opening the camera for
            // this one.
            override fun onRewardedVideoStarted() {
                isRewarded = false
            }

            override fun onRewardedVideoAdFailedToLoad(p0: Int) {
            }

            override fun onRewardedVideoCompleted() {

            }
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        requireView().findViewById<AppCompatButton>(R.id.btnChallenge).setOnClickListener {

            val userData = getDeviceData()

            // Null device data fails this check too, so it also takes the else branch and opens
            // the camera directly.
            if (userData != null && userData.membershipTypeID == 1) {
                val enterChallengeDialogFragment = EnterChallengeDialogFragment()
                enterChallengeDialogFragment.challengeOptionClick = object : ChallengeOptionListener {
                    override fun onWatchAddClick() {
                        // If no ad is loaded yet, a load is only started. onRewardedVideoAdLoaded
                        // does nothing, so the user must tap again once it is ready.
                        rewardAd?.let {
                            if (it.isLoaded)
                                it.show()
                            else
                                reloadAd()
                        }
                    }

                    override fun onPaidEntryClick() {
                        handleStringError("Coming Soon")
                    }
                }
                enterChallengeDialogFragment.show(requireFragmentManager(), "Enter Challenge")
            } else {
                openCamera()
            }
        }
    }

    /**
     * Does nothing when exploreData is null. Request code 12 is the one onActivityResult checks.
     */
    fun openCamera() {
        exploreData?.apply {
            val intent = Intent(requireActivity(), CameraActivity::class.java)
            intent.putExtra("challengeId", id)
            startActivityForResult(intent, 12)
        }
    }

    override fun loadMoreItems() {
        // A further page is requested only when the count is a multiple of 20, i.e. the last page
        // was full. With 40 posts, lastPostId becomes 40 and the next page is fetched; with 37
        // posts nothing is requested. With 0 posts the offset becomes 0, not -1.
        if (postList.size % 20 == 0) {
            lastPostId = postList.size
            loadChallengePosts(false)
        }
    }

    override fun setData() {
        reloadAd()
        exploreData?.apply {

            // For type 7 the button keeps whatever visibility it already had; every other type
            // hides it. setTopView later sets it again from the end date.
            if (type == 7) {
                if (requireView().findViewById<AppCompatButton>(R.id.btnChallenge).visibility == View.VISIBLE) {
                    requireView().findViewById<AppCompatButton>(R.id.btnChallenge).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.btnChallenge).visibility = View.GONE
                }
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btnChallenge).visibility = View.GONE
            }

        }
        setAppBarTextColor()
        // Only the detail is requested here; the challengeDetail observer requests the first page
        // of posts once the detail arrives.
        loadChallengeData(true)
    }

    fun reloadAd() {
        // getString needs the fragment attached, and this is also called from ad callbacks.
        if (isAdded) {
            rewardAd?.loadAd(getString(R.string.reward_challenge_ad_key), AdRequest.Builder().build())
        }
    }

    private fun setAppBarTextColor() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener { appBarLayout, verticalOffset -> //  Vertical offset == 0 indicates appBar is fully expanded.
            Math.abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)

        }
    }

    private fun loadChallengeData(isLoading: Boolean) {
        // No request is made when either the details or the device data are missing, so the
        // spinner and no-data text stay unchanged.
        exploreData?.let { details ->
            getDeviceData()?.apply {
                exploreViewModel.getChallengeDetail(details.id, userID, userAuthenticationKey, membershipTypeID, userDeviceID, isLoading)
            }
        }
    }

    private fun setTopView(challenges: Challenges) {

        // The background gets the same image as the category icon, downsized to 60 by 60 pixels.
        GlideApp.with(requireContext()).load(challenges.challengeImage).apply(squareDarkRequestOptions).override(60, 60).into(requireView().findViewById<ImageView>(R.id.ivBackground))
        GlideApp.with(requireContext()).load(challenges.challengeImage).apply(squareDarkRequestOptions).into(requireView().findViewById<ImageView>(R.id.ivCategory))

        requireView().findViewById<TextView>(R.id.tvPlaceDescription).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRuleDes).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRules).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvDesc).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRewards).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRewardText).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivRewards).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvDaysLeft).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvAllSubmissions).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.viewAbove).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.viewBelow).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvStartedAt).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTitleBottom).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tvRewards).text = challenges.challengeReward
        requireView().findViewById<TextView>(R.id.tvTitle).text = challenges.challengeTitle
        requireView().findViewById<TextView>(R.id.tvTitleBottom).text = challenges.challengeTitle
        requireView().findViewById<TextView>(R.id.tvPlaceDescription).text = challenges.challengeDescription
        requireView().findViewById<TextView>(R.id.tvRuleDes).text = challenges.challengeRules

        val daysLeft = challengeRemaining(challenges.challengeEndDate)

        // A remaining-time string containing "gone" hides the label; any other string is shown
        // with " left" appended.
        if (daysLeft.contains("gone")) {
            requireView().findViewById<TextView>(R.id.tvDaysLeft).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvDaysLeft).text = TextUtils.concat(daysLeft, " left")
        }

        // Only the text before the first space of the converted date is kept. 11 is the length of
        // the "End date : " prefix.
        val startDate = if (TextUtils.isEmpty(challenges.challengeEndDate.convertSimpleUtcDate())) {
            ""
        } else {
            SpannableString(getSpannableString(requireContext(), "End date : ${challenges.challengeEndDate.convertSimpleUtcDate().split(" ")[0]}", 11))
        }

        requireView().findViewById<TextView>(R.id.tvStartedAt).text = startDate

        // This overrides the choice made in setData: once the current time passes the end time the
        // button is hidden, and otherwise it is shown whatever the type.
        requireView().findViewById<AppCompatButton>(R.id.btnChallenge).visibility = if (getCurrentDateMillis() > convertUtcDateMillis(challenges.challengeEndDate)) View.GONE else View.VISIBLE
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = mAdapter

    override fun pullDownToRefresh() {
        // Going back to -1 makes the observer replace the list and makes setView notify the whole
        // data set.
        lastPostId = -1
        loadChallengePosts(false)
    }

    private fun observeViewModel() {

        // The loading flag only drives the swipe-refresh spinner.
        exploreViewModel.isLoading.observe(this, Observer {
            it?.apply {
                if (it)
                    showSwipeRefreshLayout()
                else
                    hideSwipeRefreshLayout()
            }
        })

        exploreViewModel.checkResponse.observe(this, Observer {
            it?.apply {
                handleError(it)
            }
        })

        exploreViewModel.postLists.observe(this, Observer {
            it?.apply {
                // An empty first page or refresh empties the list; an empty further page keeps the
                // posts already shown. Both refresh the empty-state text.
                if (it.isEmpty()) {
                    if (lastPostId == -1)
                        postList.clear()
                    setView()
                } else {
                    // On a non-empty page, a first load or refresh replaces the posts and any
                    // other page appends them after the lastPostId existing ones.
                    if (lastPostId == -1)
                        postList.clear()
                    postList.addAll(it)
                    setView()
                }
            }
        })

        exploreViewModel.challengeDetail.observe(this, Observer {
            it?.apply {
                // An empty detail list leaves the header unfilled and no posts are requested;
                // setView then shows the no-data text if postList is empty.
                if (it.isEmpty())
                    setView()
                else {
                    setTopView(it[0])
                    loadChallengePosts(true)
                }
            }
        })
    }

    private fun loadChallengePosts(isLoading: Boolean) {

        exploreData?.let { details ->
            getDeviceData()?.apply {
                // The qualified this is needed because inside apply the receiver is the device
                // data, not the fragment.
                exploreViewModel.getChallengePosts(this@ExploreDetailsFragment.lastPostId, details.type, details.id, userID, userAuthenticationKey, membershipTypeID, userDeviceID, isLoading)
            }
        }
    }

    private fun setView() {
        if (postList.isEmpty())
            showNoDataTextView("No Posts Available")
        else
            hideNoDataTextView()
        // A paged load inserts only the new range, e.g. lastPostId 20 with 40 posts now gives an
        // insertion of 20 items at position 20.
        if (lastPostId == -1)
            mAdapter.notifyDataSetChanged()
        else
            mAdapter.notifyItemRangeInserted(lastPostId!!, postList.size - lastPostId!!)

        isLoadingMore = true
    }

    override fun onDestroyView() {
        // The listener is detached before the ad reference is dropped, so late ad callbacks no
        // longer reach this fragment once its view is gone.
        rewardAd?.rewardedVideoAdListener = null
        rewardAd = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment pops itself only when the camera returns RESULT_OK with an "exit" extra;
        // any other result leaves it on screen.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                data?.apply {
                    if (hasExtra("exit"))
                        fragmentManager?.popBackStackImmediate()
                }
            }
        }
    }
}
