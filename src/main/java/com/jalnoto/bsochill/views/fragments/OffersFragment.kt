/*
 * Shows the user's offers in a looping carousel and runs the action tied to whichever offer is
 * tapped. newInstance stores the OfferStats in the arguments, and init reads them back before it
 * wires the toolbar, the adapters and the scroll view, then fills the list last. The click handler
 * and the item-changed listener both turn the wrapped adapter's position into an index in
 * offersList before reading the offer's action code. The lazy adapters call requireContext, so
 * they must not be touched before the fragment is attached.
 */
package com.jalnoto.bsochill.views.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.OfferModel
import com.jalnoto.bsochill.models.appModels.OfferStats
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.CameraActivity
import com.jalnoto.bsochill.views.adapters.OffersListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.GetOfferAction
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class OffersFragment : BaseFragment() {

    companion object {
        fun newInstance(offerStats: OfferStats): OffersFragment  = OffersFragment().apply {
            arguments = Bundle().apply {
                putParcelable("stats", offerStats)
            }
        }
    }

    private var offerStats: OfferStats? = null
    private val offersList = mutableListOf<OfferModel>()
    /**
     * Holds the same offersList instance, so offers added later in setUpList appear once
     * notifyDataSetChanged is called.
     */
    private val offersAdapter: OffersListAdapter by lazy { OffersListAdapter(requireContext(), offersList) }
    /**
     * The wrapper makes the list loop, so its positions do not index offersList directly and must
     * go through getRealPosition.
     */
    private val infiniteScrollAdapter: InfiniteScrollAdapter<OffersListAdapter.OfferHolder> by lazy {
                InfiniteScrollAdapter.wrap<OffersListAdapter.OfferHolder>(offersAdapter)
            }
    private val clickOfferAction = object : GetOfferAction{
        override fun offerAction(position: Int) {
            // Action codes: 1 opens the followers list, 2 opens the camera, and 3 and 4 both share
            // the app.
            when(offersList[infiniteScrollAdapter.getRealPosition(position)].action){
                1 -> {
                    val data = deviceData
                    // With no deviceData the follow tap does nothing.
                    if(data != null){
                        val followFragment = FollowersListFragment.newInstance(10, data.userID)
                        requireFragmentManager().addSlidingFragmentBackStack(followFragment, getString(R.string.follow_offer), R.id.flContainer)
                    }
                }
                // The cast throws if the host activity is not a BaseAppCompatActivity; the same
                // holds for code 4.
                3 -> (requireActivity() as BaseAppCompatActivity).shareBSoChill()
                2 -> startActivity(Intent(requireActivity(), CameraActivity::class.java))
                4 -> (requireActivity() as BaseAppCompatActivity).shareBSoChill()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_offers

    override fun init() {
        // Must run before setUpList, which adds nothing when offerStats is null.
        offerStats = arguments?.getParcelable("stats")
        setToolbar()

        offersAdapter.offerAction = clickOfferAction
        val scrollView = view!!.findViewById<DiscreteScrollView>(R.id.dScrollView)
        scrollView.adapter = infiniteScrollAdapter
        scrollView.setOffscreenItems(4)
        scrollView.setItemTransformer(ScaleTransformer.Builder()
                .setMinScale(0.6f)
                .build())
        scrollView.addOnItemChangedListener(object : DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>{
            override fun onCurrentItemChanged(holder: RecyclerView.ViewHolder?, adapterPosition: Int) {
                // Rewrites the action label and the points text each time a new offer settles in
                // the centre; the point values are taken from offerStats.
                when(offersList[infiniteScrollAdapter.getRealPosition(adapterPosition)].action){
                    1 -> {
                        view!!.findViewById<TextView>(R.id.tvAction).text = getString(R.string.follow_offer)
                        view!!.findViewById<TextView>(R.id.tvPoints).text = "+${offerStats?.followAmount} Point"
                    }
                    3 -> {
                        view!!.findViewById<TextView>(R.id.tvAction).text = getString(R.string.invite_your_friends_offer)
                        view!!.findViewById<TextView>(R.id.tvPoints).text = "+${offerStats?.inviteAmount} Points"
                    }
                    2 -> {
                        view!!.findViewById<TextView>(R.id.tvAction).text = getString(R.string.upload_photo_offer)
                        view!!.findViewById<TextView>(R.id.tvPoints).text = "+${offerStats?.uploadAmount} Point"
                    }
                    4 -> {
                        view!!.findViewById<TextView>(R.id.tvAction).text = getString(R.string.view_offers)
                        view!!.findViewById<TextView>(R.id.tvPoints).text = "+${offerStats?.viewAmount} Point"
                    }
                }
            }

        })
        // Runs after the adapter and listener are attached, so the filled list is shown through
        // the wrapper.
        setUpList()
    }

    /**
     * Adds only codes 1 and 3: if followAmount and inviteAmount are both non-null the list is [1,
     * 3]; if only inviteAmount is set it is [3].
     */
    private fun setUpList() = offerStats?.run {
        followAmount?.run {
            offersList.add(OfferModel(1, R.drawable.ic_offer_follow))
        }
        inviteAmount?.run {
            offersList.add(OfferModel(3, R.drawable.ic_offer_laugh))

        }
        offersAdapter.notifyDataSetChanged()
    }

    private fun setToolbar() {
        val toolbar: Toolbar = view!!.findViewById(R.id.incToolbar)
        // Back pops the stack right away; if the fragment has no manager, nothing happens.
        toolbar.setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.offers)
    }

    /**
     * Views are looked up in init through view!!, so init must run only after the view exists.
     */
    override fun bindViews(view: View) {
    }
}
