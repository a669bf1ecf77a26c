/*
 * Shows a two-page contact screen with tabs, one page for the user's contacts and one for pending
 * requests. The starting page is chosen from the arguments. Each of the two factories writes
 * different argument keys. init reads all of them, and a missing key falls back to false or 0.
 * When the user navigates back, a "RefreshChatList" string is posted on the default EventBus
 * before the fragment leaves the back stack.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.HomeObject
import com.jalnoto.bsochill.views.adapters.HomePagerAdapter
import com.jalnoto.bsochill.views.viewInterfaces.GetContactDetail
import kotlinx.android.synthetic.main.fragment_chat_connections.*
import org.greenrobot.eventbus.EventBus

class ChatConnectionsFragment : BaseFragment() {

    private var isFromNotification: Boolean? = false
    private var notificationType: Int? = 0
    private var openRequestFragment: Boolean = false
    var chatContact : GetContactDetail? = null

    override fun getLayoutId(): Int = R.layout.fragment_chat_connections

    override fun bindViews(view: View) {

    }

    override fun init() {
        arguments?.let {
            // Bundle getters return false or 0 when a key is absent, so only the flags from
            // whichever factory was used take effect.
            isFromNotification = it.getBoolean("isFromNotification")
            notificationType = it.getInt("notificationType")
            openRequestFragment = it.getBoolean("openRequestFragment")
        }

        setToolbar()

        // The adapter is lazy, so it is built here on first access. Its pages are nested under
        // childFragmentManager.
        vpContacts.adapter = mNotificationAdapter
        // With only two pages, a limit of 2 keeps both pages alive while swiping.
        vpContacts.offscreenPageLimit = 2

        // Page index 1 is the pending-requests tab.
        if (isFromNotification!!) vpContacts.setCurrentItem(1, true)

        tabLayout.setupWithViewPager(vpContacts)
        addTabDivider(tabLayout, false)

        // This is set by the second factory and also selects the requests page, but without the
        // smooth scroll.
        if (openRequestFragment) {
            vpContacts.currentItem = 1
        }
    }

    private fun setToolbar() {
        tvTbTitle.text = getString(R.string.contacts)

        val toolbar = incToolbar as Toolbar
        toolbar.elevation = 0f
        toolbar.setNavigationOnClickListener {
            // Posting before popping lets subscribers refresh the chat list as the user returns.
            EventBus.getDefault().post("RefreshChatList")
            fragmentManager?.popBackStackImmediate()
        }
    }

    private val mNotificationAdapter: HomePagerAdapter by lazy {
        // The order of this list fixes the page indices: 0 is my contacts and 1 is pending
        // requests.
        HomePagerAdapter(childFragmentManager, listOf(
                HomeObject(getString(R.string.my_contacts), ContactsPagerFragment.newInstance(19)),
                HomeObject(getString(R.string.requests_pending), ContactsPagerFragment.newInstance(20))))
    }

    companion object {
        /**
         * This factory is used when opening from a notification. It always starts on the requests
         * page when isFromNotification is true.
         */
        fun newInstance(isFromNotification: Boolean, notificationType: Int): ChatConnectionsFragment {
            val fragment = ChatConnectionsFragment()
            val bundle = Bundle()
            bundle.putBoolean("isFromNotification", isFromNotification)
            bundle.putInt("notificationType", notificationType)
            fragment.arguments = bundle

            return fragment
        }

        fun newInstance(openRequestFragment:Boolean): ChatConnectionsFragment {
            val fragment = ChatConnectionsFragment()
            val bundle = Bundle()
            bundle.putBoolean("openRequestFragment", openRequestFragment)
            fragment.arguments = bundle

            return fragment
        }
    }
}
