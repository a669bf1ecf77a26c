/*
 * Fetches the rewards on offer through EarningViewModel and shows them in four value bands, each
 * under its own heading. The crystals and gold strings are stored in the fragment arguments by
 * newInstance, read back in init, and passed to the lazily built adapter. Loading state, error
 * responses and the rewards list arrive as LiveData observed in observeViewModel. Each new rewards
 * list empties the band lists, sorts the rewards into them and rebuilds rewardsList before
 * notifying the adapter.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.RewardModel
import com.jalnoto.bsochill.models.retrofitModels.response.Reward
import com.jalnoto.bsochill.viewModels.EarningViewModel
import com.jalnoto.bsochill.views.adapters.RewardsListAdapter

class RewardsFragment : BaseRecyclerViewFragment() {

    private lateinit var earningViewModel: EarningViewModel
    private var crystals: String? = null
    private var gold: String? = null
    /**
     * Both !! calls throw if crystals or gold is still null when the adapter is first requested,
     * so newInstance must have supplied them and init must have read them before that.
     */
    private val rewardsAdapter by lazy {
        RewardsListAdapter(requireContext(), rewardsList, crystals!!, gold!!)
    }

    private val rewardsList = mutableListOf<RewardModel>()

    //Sorted list
    private val under50List = mutableListOf<Reward>()
    private val under150List = mutableListOf<Reward>()
    private val under500List = mutableListOf<Reward>()
    private val above500List = mutableListOf<Reward>()

    companion object {
        fun newInstance(crystals: String, gold: String) = RewardsFragment().apply {
            arguments = Bundle().apply {
                this.putString("crystals", crystals)
                this.putString("gold", gold)
            }
        }
    }

    override fun bindViews(view: View) {
        earningViewModel = ViewModelProviders.of(this).get(EarningViewModel::class.java)
        observeViewModel()
    }

    override fun init() {
        // Read before super.init() so crystals and gold are already set when the base
        // initialization runs.
        crystals = arguments?.getString("crystals")
        gold = arguments?.getString("gold")
        super.init()
    }

    override fun setData() {
        setToolbar()
        loadRewards()
    }

    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.choose_rewards)
        view!!.findViewById<Toolbar>(R.id.include2).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    private fun loadRewards() {
        val deviceData = getDeviceData()
        // If getDeviceData returns null, no request is made.
        deviceData?.run {
            earningViewModel.getRewards(this.userID, this.userAuthenticationKey,
                    this.membershipTypeID, this.userDeviceID)
        }
    }

    override fun getLayoutId() = R.layout.fragment_rewards

    override fun loadMoreItems() {
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        // A new LinearLayoutManager is created on every call.
        return LinearLayoutManager(requireContext())
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return rewardsAdapter
    }

    override fun pullDownToRefresh() {
        loadRewards()
    }

    private fun observeViewModel() {
        // A null loading flag leaves the refresh indicator as it is.
        earningViewModel.isLoading.observe(this, Observer {
            if (it != null) {
                if (it) showSwipeRefreshLayout()
                else hideSwipeRefreshLayout()
            }
        })

        earningViewModel.checkResponse.observe(this, Observer {
            it?.let { pojoCheckResponse ->
                handleError(pojoCheckResponse)
            }
        })

        earningViewModel.rewardsList.observe(this, Observer {
            it?.let { rewards ->
                //Here we need to sort the list as per the required UI
                clearAllLists()

                for (reward in rewards) {
                    val value = reward.value
                    // The bands share their end points, and when takes the first branch that
                    // matches. So a value of exactly 50 goes to under50List, 150 goes to
                    // under150List and 500 goes to under500List, while anything above 500 falls to
                    // above500List. For example, 150 fails the first test (150 > 50) and passes
                    // the second.
                    when {
                        0 <= value && 50 >= value -> under50List.add(reward)

                        50 <= value && 150 >= value -> under150List.add(reward)

                        150 <= value && 500 >= value -> under500List.add(reward)

                        else -> above500List.add(reward)
                    }
                }

                //now notify the adapter of data changed
                notifyAdapter()
            }
        })

    }

    private fun clearAllLists() {
        // Clearing rewardsList as well stops each new response from adding a second set of four
        // headings.
        rewardsList.clear()
        under50List.clear()
        under150List.clear()
        under500List.clear()
        above500List.clear()
    }

    private fun notifyAdapter() {
        // All four bands are added every time, in ascending order of value, including any that are
        // empty.
        rewardsList.add(RewardModel("Item From $0 - $50", under50List))
        rewardsList.add(RewardModel("Item From $50 - $150", under150List))
        rewardsList.add(RewardModel("Item From $150 - $500", under500List))
        rewardsList.add(RewardModel("Item From $500 and above", above500List))
        rewardsAdapter.notifyDataSetChanged()
    }

}
