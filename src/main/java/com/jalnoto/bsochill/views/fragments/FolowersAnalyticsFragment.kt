/*
 * Shows a followers-analytics screen: a pie chart and a horizontal bar chart filled with fixed
 * sample values, two fixed text labels, and a paged challenge list fed by ExploreViewModel.
 * bindViews creates the view model, subscribes to its loading, error and challenge streams, then
 * draws both charts. Loads start from setMenuVisibility, pull-to-refresh or loadMoreItems, and
 * each one sets lastChallengeId first. The challenges observer reads that marker to decide whether
 * a result replaces or extends challengeList. setView then updates the empty-state text and
 * notifies the adapter, which wraps that same list.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.OverviewListAdapter
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.utils.ColorTemplate

class FolowersAnalyticsFragment : BaseRecyclerViewFragment() {

    private lateinit var exploreViewModel: ExploreViewModel
    /**
     * Paging marker sent with every load: null asks for the first page, otherwise it holds the
     * number of items already loaded rather than a challenge id.
     */
    private var lastChallengeId: Int? = null
    private val challengeList = mutableListOf<Challenges>()
    /**
     * Filled in setData from the argument bundle that newInstance writes.
     */
    private var isFromMainMenu: Boolean? = false

    /**
     * Built on first use and given the very list instance that the observer mutates, so
     * notifyDataSetChanged shows the current contents.
     */
    private val challengeAdapter by lazy {
        OverviewListAdapter(requireContext(), challengeList)
    }
    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>? {
        return null
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
return null
    }

    override fun getLayoutId(): Int  = R.layout.fragment_follower_analytics

    fun scrollToTop() {
        // The view!! call throws if the fragment has no view yet, so call this only between view
        // creation and destruction.
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    /**
     * Runs each time the fragment becomes visible, with no loader, and reloads from the first
     * page.
     */
    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        if (visible) {
            lastChallengeId = null
            loadChallenges(false)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Only a HomeActivity host has its players stopped, and only when the page becomes
        // visible; other hosts and hiding are left alone.
        activity?.let {
            if (isVisibleToUser) {
                if (it is HomeActivity) {
                    it.stopAllPlayers()
                }
            }
        }
    }

    override fun loadMoreItems() {
        // With 20 challenges loaded, the marker becomes 20; being non-null, it makes the observer
        // append the next page instead of clearing.
        lastChallengeId = challengeList.size

        loadChallenges(false)
    }

    override fun setData() {
                if (arguments != null) {
            // Bundle.getBoolean gives false when the key is absent.
            isFromMainMenu = arguments?.getBoolean("isFromMainMenu")


        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
    }

    /**
     * Resets the page marker and reloads, so the next non-empty result clears challengeList
     * before adding.
     */
    override fun pullDownToRefresh() {
        lastChallengeId = null
        loadChallenges(true)
    }

    override fun bindViews(view: View) {

        // The view model has to exist before observeViewModel subscribes to it and before any load
        // request reaches it.
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)

        observeViewModel()
        this.view!!.findViewById<TextView>(R.id.tvCount).text = "12"
        this.view!!.findViewById<TextView>(R.id.tvTime).text = "+0 vs. Sep 12 - Sep 19"

        buildPieChart()
        buildGraph()
    }

    private fun buildPieChart() {
        val xvalues = ArrayList<String>()
        val yvalues = ArrayList<Entry>()

        // Each Entry's second argument is an x index that points into xvalues, so index 0 pairs
        // with the first label and index 1 with the second.
        yvalues.add(Entry( 945f, 0))
        yvalues.add(Entry(1040f, 1))
        xvalues.add("2008")
        xvalues.add("2009")
        val dataSet = PieDataSet(yvalues, "")
        val data = PieData(xvalues, dataSet)
        view!!.findViewById<PieChart>(R.id.pieChart).data = data
        // Colors are set on the data set after the chart is given the data; this still takes
        // effect because the chart holds this same data set object.
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS )



        view!!.findViewById<PieChart>(R.id.pieChart).animateXY(2000, 2000)
        view!!.findViewById<PieChart>(R.id.pieChart).setDescription("")

        view!!.findViewById<PieChart>(R.id.pieChart).legend.isEnabled = false
    }

    private fun buildGraph() {
        val xVals = ArrayList<String>()

        val yVals1: MutableList<BarEntry> = ArrayList()
        // Four bars whose x indexes 0 to 3 match the order of the labels added to xVals below.
        yVals1.add(BarEntry(20f, 0))
        yVals1.add(BarEntry(40f, 1))
        yVals1.add(BarEntry(10f, 2))
        yVals1.add(BarEntry(50f, 3))
        xVals.add("United States")
        xVals.add("Russian")
        xVals.add("Pakistan")
        xVals.add("Romania")



        val dataSet = BarDataSet(yVals1, "")
        val data = BarData(xVals, dataSet)

        dataSet.setColor(ContextCompat.getColor(requireActivity(), android.R.color.holo_blue_bright))

        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).data = data
        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).animateY(2000)
        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).setDescription("")
        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).xAxis.position = XAxis.XAxisPosition.BOTTOM
        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).setScaleEnabled(false)

        // Dashes are 5 long with 5-long gaps and no phase offset, and the same pattern is used on
        // all three axes.
        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).xAxis.enableGridDashedLine(5f, 5f, 0f)
        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).axisRight.enableGridDashedLine(5f, 5f, 0f)
        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).axisLeft.enableGridDashedLine(5f, 5f, 0f)

        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).legend.isEnabled = false
        // With the left axis hidden and scaling disabled, the chart shows only the bars, the
        // bottom-positioned labels and the dashed grid.
        view!!.findViewById<HorizontalBarChart>(R.id.barChartHorizontal).axisLeft.isEnabled = false
    }

    private fun observeViewModel() {
        val owner = this

        // Null emissions are ignored; true shows the swipe-refresh spinner and false hides it.
        exploreViewModel.isLoading.observe(owner, Observer {
            it?.let {
                if (it) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })

        exploreViewModel.checkResponse.observe(owner, Observer {
            it?.let {
                handleError(it)
            }
        })

        // Example: with 20 items held and a marker of 20, a page of 10 grows the list to 30; with
        // a null marker, the same page replaces everything with those 10.
        exploreViewModel.challenges.observe(owner, Observer {
            it?.let {
                // An empty first page or refresh empties challengeList; an empty further page
                // leaves it untouched.
                if (it.isEmpty()) {
                    if (lastChallengeId == null) {
                        challengeList.clear()
                    }
                    setView()
                }
                 else {
                    // A null id means the first page, so earlier items are replaced
                    if (lastChallengeId == null) {
                        challengeList.clear()
                    }

                    challengeList.addAll(it)
                    setView()
                }
            }
        })
    }

    private fun setView() {
        if (challengeList.isEmpty()) {
            // Runs after every challenge result, including empty pages, so the no-data text tracks
            // the list as it is after clearing or appending.
            showNoDataTextView(R.string.no_challenge_available)
        } else {
            hideNoDataTextView()
        }

        challengeAdapter.notifyDataSetChanged()
        // Sets the base class's isLoadingMore flag back to true after each result, whether the
        // page was empty or not.
        isLoadingMore = true
    }

    private fun loadChallenges(showLoader: Boolean) {
        // When getDeviceData() gives null, no request is made and the loading stream is not
        // triggered.
        getDeviceData()?.let {
            // Only pullDownToRefresh passes showLoader as true; visibility reloads and further
            // pages load without the loader.
            exploreViewModel.loadChallenges(it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, lastChallengeId, showLoader)
        }
    }


    companion object {


        fun newInstance(isFromMainMenu: Boolean) : FolowersAnalyticsFragment {
            val folowersAnalyticsFragment = FolowersAnalyticsFragment()


            val bundle = Bundle()
            // The key must match the one setData reads back.
            bundle.putBoolean("isFromMainMenu", isFromMainMenu)
            folowersAnalyticsFragment.arguments = bundle

            return folowersAnalyticsFragment
        }
    }
}
