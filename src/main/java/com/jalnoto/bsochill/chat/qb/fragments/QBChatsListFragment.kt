package com.jalnoto.bsochill.chat.qb.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.adapters.QBChatMainListAdapter
import com.jalnoto.bsochill.chat.qb.utils.ACTION_NEW_GCM_EVENT
import com.jalnoto.bsochill.chat.qb.utils.CustomInterfaceModel
import com.jalnoto.bsochill.chat.qb.utils.EXTRA_GCM_DIALOG_ID
import com.jalnoto.bsochill.chat.qb.utils.EXTRA_GCM_MESSAGE
import com.jalnoto.bsochill.chat.qb.utils.QBHelper
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.utils.UpdateDialog
import com.jalnoto.bsochill.chat.qb.viewModel.QbChatsViewModel
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.jalnoto.bsochill.views.fragments.BaseRecyclerViewFragment
import com.quickblox.chat.model.QBChatDialog

/**
 * The user's chat dialogs, most recently active first, with last message, time and unread count.
 * A tap opens the chat (QBChatMainListAdapter). An open chat reports its last message through
 * CustomInterfaceModel, and a chat push while this list is in front arrives as "new-push-event".
 */
class QBChatsListFragment : BaseRecyclerViewFragment(), CustomInterfaceModel.OnUpdateDialogListener {

    private lateinit var qbChatsViewModel: QbChatsViewModel
    private val dialogList: MutableList<QBChatDialog> = mutableListOf()
    private val qbChatMainListAdapter by lazy { QBChatMainListAdapter(requireContext(), dialogList) }
    // Offset of the page asked for last: 0 replaces the list, a later page is appended.
    private var skipPagination = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_qb_chats_list
    }

    override fun bindViews(view: View) {
        view.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener { fragmentManager?.popBackStack() }
        qbChatsViewModel = ViewModelProviders.of(this).get(QbChatsViewModel::class.java)
        observeViewModel()
    }

    override fun setData() {
        CustomInterfaceModel.getInstance().setListener(this)
        loadDialogs(0)
    }

    private fun loadDialogs(skip: Int) {
        skipPagination = skip
        ApplicationGlobal.getInstance().getQBHelper().getDialogs(skip, qbChatsViewModel)
    }

    private fun observeViewModel() {
        qbChatsViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if (it == true) showSwipeRefreshLayout() else hideSwipeRefreshLayout()
        })
        qbChatsViewModel.qbChatDialogList.observe(viewLifecycleOwner, Observer {
            it?.let { dialogs ->
                if (skipPagination == 0) dialogList.clear()
                dialogList.addAll(dialogs)
                QbDialogHolder.getInstance().addDialogs(dialogs)
                // Only a full page can have a next one.
                isLoadingMore = dialogs.size == QBHelper.DIALOG_ITEMS_PER_PAGE
                setView()
            }
        })
        qbChatsViewModel.checkResponse.observe(viewLifecycleOwner, Observer {
            it?.let { handleError(it) }
        })
    }

    private fun setView() {
        if (dialogList.isEmpty()) showNoDataTextView(R.string.no_chat_available) else hideNoDataTextView()
        qbChatMainListAdapter.notifyDataSetChanged()
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return qbChatMainListAdapter
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(requireContext())
    }

    override fun pullDownToRefresh() {
        loadDialogs(0)
    }

    override fun loadMoreItems() {
        loadDialogs(dialogList.size)
    }

    /**
     * The open chat's last message; the user has read the chat. A dialog not listed yet is new, so
     * the list is loaded again.
     */
    override fun onUpdateDialog(u: UpdateDialog) {
        updateDialog(u.dialogId, u.lastMessage, u.dateSent, u.isMoveToTop) { 0 }
    }

    private fun updateDialog(dialogId: String?, message: String?, dateSent: Long, moveToTop: Boolean, unread: (Int) -> Int) {
        val index = dialogList.indexOfFirst { it.dialogId == dialogId }
        if (index == -1) {
            loadDialogs(0)
            return
        }
        val dialog = dialogList[index].apply {
            lastMessage = message
            lastMessageDateSent = dateSent
            unreadMessageCount = unread(unreadMessageCount ?: 0)
        }
        if (moveToTop) {
            dialogList.removeAt(index)
            dialogList.add(0, dialog)
        }
        qbChatMainListAdapter.notifyDataSetChanged()
    }

    // A chat message pushed for a dialog: it moves to the top with one more unread message.
    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                updateDialog(it.getStringExtra(EXTRA_GCM_DIALOG_ID), it.getStringExtra(EXTRA_GCM_MESSAGE),
                        System.currentTimeMillis() / 1000, true) { count -> count + 1 }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(pushReceiver, IntentFilter(ACTION_NEW_GCM_EVENT))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(pushReceiver)
    }

    override fun onDestroyView() {
        CustomInterfaceModel.getInstance().setListener(null)
        super.onDestroyView()
    }
}
