/*
 * Shows one tab of a paged notification list and loads it page by page through
 * NotificationsViewModel. newInstance stores a "type" argument, setData copies it into
 * fragmentType, and loadData turns that type into the filter sent with each request. bindViews
 * must run before any load, because it creates the lateinit view model that loadData and the
 * observers use. Results come back through LiveData observers, which either replace or extend the
 * backing lists depending on whether lastNotificationId is null, and then setView redraws.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Notifications
import com.jalnoto.bsochill.models.retrofitModels.response.NotificationsNew
import com.jalnoto.bsochill.viewModels.NotificationsViewModel
import com.jalnoto.bsochill.views.adapters.NotificationsListAdapter

import java.util.ArrayList

class NotificationPagerFragment : BaseRecyclerViewFragment() {
    /**
     * Read from the "type" argument in setData; while it stays null, loadData sends no request.
     */
    private var fragmentType: Int? = null
    private lateinit var notificationViewModel: NotificationsViewModel
    /**
     * Null means "first page": observers clear their list before adding results, and requests
     * carry no paging value.
     */
    private var lastNotificationId: Int? = null
    private val notificationList = ArrayList<Notifications>()
    private val notificationListNew = ArrayList<NotificationsNew>()

    /**
     * Lazy so requireActivity() is only called once the base class asks for the adapter; the
     * adapter shares notificationListNew by reference, so changes to that list show after
     * notifyDataSetChanged.
     */
    private val mAdapter by lazy {
        NotificationsListAdapter(requireActivity(), notificationListNew, arguments?.getInt("type"))
    }


    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = mAdapter

    override fun getLayoutId(): Int = R.layout.fragment_notification_pager

    override fun bindViews(view: View) {
        notificationViewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        observeViewModel()
    }

    override fun pullDownToRefresh() {
        // Reset paging so the next non-empty result replaces the list instead of appending to it.
        lastNotificationId = null
        loadData(true)
    }

    override fun loadMoreItems() {
        // Sends the count of loaded items as the paging value; with 20 items shown, the request
        // carries 20 and the results are appended.
        lastNotificationId = notificationListNew.size
        loadData(false)
    }

    override fun setData() {
        fragmentType = arguments?.getInt("type")
    }

    private fun loadData(isShowLoadingIfDataNotExists: Boolean) {
        // Nothing is requested when no device data is stored.
        val pojoLoginResponse = getDeviceData()
        if (pojoLoginResponse != null) {
            // Pager type selects the notification filter type sent to the server
            when (fragmentType) {
                // No filter is chosen before setData has run, so the call is skipped.
                null -> {
                }
                // Tab type 3 maps to filter 1, type 5 maps to filter 3, and every other type maps
                // to filter 2.
                3 -> notificationViewModel.getNotifications(
                    1,
                    lastNotificationId,
                    pojoLoginResponse.userID,
                    pojoLoginResponse.userAuthenticationKey,
                    pojoLoginResponse.membershipTypeID,
                    pojoLoginResponse.userDeviceID,
                    isShowLoadingIfDataNotExists
                )
                5 -> notificationViewModel.getNotifications(
                    3,
                    lastNotificationId,
                    pojoLoginResponse.userID,
                    pojoLoginResponse.userAuthenticationKey,
                    pojoLoginResponse.membershipTypeID,
                    pojoLoginResponse.userDeviceID,
                    isShowLoadingIfDataNotExists
                )
                else -> notificationViewModel.getNotifications(
                    2,
                    lastNotificationId,
                    pojoLoginResponse.userID,
                    pojoLoginResponse.userAuthenticationKey,
                    pojoLoginResponse.membershipTypeID,
                    pojoLoginResponse.userDeviceID,
                    isShowLoadingIfDataNotExists
                )
            }
        }


    }

    /**
     * Reloads from outside the fragment, keeping the current paging value; the loading indicator
     * is requested only when nothing is shown yet.
     */
    fun updateFromMain() {
        if (activity != null) {
            loadData(notificationListNew.isEmpty())
        }
    }

    private fun observeViewModel() {
        notificationViewModel.run {
            isLoading.observe(this@NotificationPagerFragment, Observer {
                // Null emissions are ignored by every observer here.
                it?.run {
                    if (this) showSwipeRefreshLayout()
                    else hideSwipeRefreshLayout()
                }
            })

            commentList.observe(this@NotificationPagerFragment, Observer {
                it?.run {
                    when {
                        // An empty result clears nothing, so items from an earlier load stay on
                        // screen after an empty refresh.
                        isEmpty() -> {
                            setView()
                        }
                        else -> {
                            // Replace on the first page, append on later pages.
                            if (lastNotificationId == null) notificationListNew.clear()
                            notificationListNew.addAll(this)
                            isLoadingMore = true
                            setView()

                        }
                    }
                }
            })
            // These three streams fill notificationList, while setView and the adapter look only
            // at notificationListNew.
            notCommentList.observe(this@NotificationPagerFragment, Observer {
                it?.run {
                    when {
                        isEmpty() -> {
                            setView()
                        }
                        else -> {
                            if (lastNotificationId == null) notificationList.clear()
                            notificationList.addAll(this)
                            isLoadingMore = true
                            setView()
                        }
                    }
                }
            })
            notPeopleList.observe(this@NotificationPagerFragment, Observer {
                it?.run {

                    when {
                        isEmpty() -> {
                            setView()
                        }
                        else -> {
                            if (lastNotificationId == null) notificationList.clear()
                            notificationList.addAll(this)
                            isLoadingMore = true
                            setView()
                        }
                    }

                }
            })
            notPostList.observe(this@NotificationPagerFragment, Observer {
                it?.run {
                    when {
                        isEmpty() -> {
                            setView()
                        }
                        else -> {
                            if (lastNotificationId == null) notificationList.clear()
                            notificationList.addAll(this)
                            setView()
                        }
                    }

                }
            })


            // Errors from any request are passed to the base class handler.
            checkResponse.observe(this@NotificationPagerFragment, Observer {
                it?.run {
                    handleError(this)
                }
            })

        }
    }

    private fun setView() {
        when {
            // The empty-state text depends only on notificationListNew.
            notificationListNew.isEmpty() -> {
                showNoDataTextView(R.string.no_notification_available)
            }
            else -> hideNoDataTextView()
        }
        // Always notify, so appended or cleared items are redrawn even when the empty-state text
        // is shown.
        mAdapter.notifyDataSetChanged()
        isLoadingMore = true

    }


    /**
     * Called by the pager when the tab changes visibility, possibly before the fragment is
     * attached, hence the activity check.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null && isVisibleToUser) {
            isLoadingMore = true
            // Becoming visible always restarts from the first page, so the next non-empty result
            // replaces the list.
            lastNotificationId = null
            loadData(notificationListNew.isEmpty())
        }
    }

    companion object {
        /**
         * Passes the type through arguments so setData and the adapter can read it back after the
         * fragment is recreated.
         */
        fun newInstance(type: Int): NotificationPagerFragment {
            val notificationPagerFragment = NotificationPagerFragment()
            val args = Bundle()
            args.putInt("type", type)
            notificationPagerFragment.arguments = args
            return notificationPagerFragment
        }
    }
}
