package com.jalnoto.bsochill.views.fragments

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.ChatChannels
import com.jalnoto.bsochill.models.retrofitModels.response.ChatUsers
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.commentSmallFormatDate
import com.jalnoto.bsochill.utils.getCurrentCommentTime
import com.jalnoto.bsochill.viewModels.ChatsViewModel
import com.jalnoto.bsochill.views.activities.ChatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.ChatMainListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.GetContactDetail
import com.jalnoto.bsochill.views.viewInterfaces.UpdateChatList

class ChatsListFragment : BaseRecyclerViewFragment() {

    private lateinit var chatsViewModel: ChatsViewModel
    private val chatList: MutableList<ChatChannels> = mutableListOf()
    private var lastChannelId: Int? = null
    private val chatMainListAdapter by lazy { ChatMainListAdapter(requireContext(), chatList) }
    private var channelPosition: Int? = null
    private var isFromNotification: Boolean = false
    private var notificationType = 0
    override fun setData() {
        arguments?.let {
            isFromNotification = it.getBoolean("isFromNotification")
            notificationType = it.getInt("notificationType")
        }
        // chatsViewModel is lateinit and set in bindViews, so this must run after bindViews, and
        // the view must already exist for setToolbar.
        setToolbar()
        loadChats(true)
        updateLastChat()
        if (isFromNotification) {
            // Opened from a type 5 notification, the connections list is pushed straight away with
            // the same contact callback as the add button, so picking a contact opens or creates
            // the chat.
            if (notificationType == 5) {
                val fragment = requireFragmentManager()
                fragment.addSlidingFragmentBackStack(
                    ChatConnectionsFragment.newInstance(
                        isFromNotification, notificationType
                    ).apply { chatContact = chatContactObject },
                    getString(R.string.chat_connections), R.id.flContainer
                )
            }
        }
    }

    private fun updateLastChat() {
        (requireActivity() as HomeActivity).updateChatList = object : UpdateChatList {
            override fun updateChats(
                position: Int,
                message: String,
                type: Int,
                time: String,
                moveToTop: Boolean
            ) {
                // position must be a current index in chatList; an out-of-range value throws.
                val channelObject = chatList[position]
                channelObject.lastMessageText = message
                channelObject.messageTypeID = type
                // The chat has just been viewed, so its unread count resets.
                channelObject.unreadMessageCount = 0L
                channelObject.lastSeenTime = time
                channelObject.messageStartDate = time
                // Moving a row to the top shifts every row above its old place, so the whole list
                // is notified instead of one item.
                if (moveToTop) {
                    chatList.removeAt(position)
                    chatList.add(0, channelObject)
                    chatMainListAdapter.notifyDataSetChanged()
                } else {
                    chatList[position] = channelObject
                    chatMainListAdapter.notifyItemChanged(position)
                }

            }
        }
    }

    private fun loadChats(showLoader: Boolean) {
        // Nothing is requested when there are no stored login details.
        val loginResponse = getDeviceData()
        loginResponse?.let {
            chatsViewModel.getAllChatsChannels(
                lastChannelId, it.userID, it.userAuthenticationKey,
                it.membershipTypeID, it.userDeviceID, showLoader
            )
        }
    }

    private fun setToolbar() {
        this@ChatsListFragment.view!!.findViewById<Toolbar>(R.id.incToolbar).apply {
            setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
            findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.chats)
            this@ChatsListFragment.view!!.findViewById<ImageView>(R.id.ivTbSend).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_add_user)
                setColorFilter(Color.BLACK)
            }
        }
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return chatMainListAdapter
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_list
    }

    override fun pullDownToRefresh() {
        lastChannelId = null
        loadChats(true)
    }

    // Chats come in pages of 20; a partly filled page means there is nothing more to load
    override fun loadMoreItems() {
        if (chatList.size % 20 == 0) {
            // lastChannelId carries the number of chats already loaded, not a channel ID; with 40
            // chats listed the next request is sent with 40. An empty list also passes the check
            // above and sends 0.
            lastChannelId = chatList.size
            loadChats(false)
        }
    }

    override fun bindViews(view: View) {
        chatsViewModel = ViewModelProviders.of(this).get(ChatsViewModel::class.java)
        observeViewModel()
        this.view!!.findViewById<ImageView>(R.id.ivTbSend).setOnClickListener {
            requireFragmentManager().addFadingFragmentBackStack(
                SearchFragment.newInstance(true),
                getString(R.string.search),
                R.id.flContainer
            )
        }
        this.view!!.findViewById<FloatingActionButton>(R.id.fabAddUsers).setOnClickListener {
            requireFragmentManager().addSlidingFragmentBackStack(
                ChatConnectionsFragment().apply { chatContact = chatContactObject },
                getString(R.string.chat_connections), R.id.flContainer
            )
        }
    }

    private fun observeViewModel() {
        chatsViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let { if (it) showSwipeRefreshLayout() else hideSwipeRefreshLayout() }
        })
        chatsViewModel.chatChannelsList.observe(viewLifecycleOwner, Observer {
            it?.let {
                // A null lastChannelId marks a first load or a refresh, so the list is replaced;
                // otherwise the new page is appended.
                if (lastChannelId == null)
                    chatList.clear()
                chatList.addAll(it)
                setView()
            }
        })
    }

    private fun setView() {
        if (chatList.isEmpty())
            showNoDataTextView(getString(R.string.no_chat_available))
        else
            hideNoDataTextView()

        // After a page is appended, only rows from the old size onward are notified as inserted; a
        // full reload redraws everything.
        lastChannelId?.let {
            chatMainListAdapter.notifyItemRangeInserted(it, chatList.size - it)
        } ?: run { chatMainListAdapter.notifyDataSetChanged() }
        isLoadingMore = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 14 is the request code used when ChatActivity is started from chatContactObject.
        if (requestCode == 14
            && resultCode == Activity.RESULT_OK
            && data != null && data.hasExtra("position")
        ) {
            val position = data.getIntExtra("position", -1)
            if (position != -1) {
                // position indexes the list as it was when the chat opened. The receiver is
                // unregistered while the fragment is paused, so incoming messages do not reorder
                // chatList in between.
                val channelObject = chatList[position]
                channelObject.lastMessageText = data.getStringExtra("lastMessageContent")
                // An absent lastMessageType is stored as -1.
                channelObject.messageTypeID = data.getIntExtra("lastMessageType", -1)
                channelObject.unreadMessageCount = 0L
                channelObject.lastSeenTime = data.getStringExtra("lastSeenTime")
                channelObject.messageStartDate = data.getStringExtra("lastSeenTime")
                if (data.hasExtra("moveToTop") && data.getBooleanExtra("moveToTop", false)) {
                    chatList.removeAt(position)
                    chatList.add(0, channelObject)
                    chatMainListAdapter.notifyDataSetChanged()
                    setView()
                } else {
                    chatList[position] = channelObject
                    chatMainListAdapter.notifyItemChanged(position)
                    setView()
                }
            }
        }
    }

    private val chatContactObject = object : GetContactDetail {
        override fun getContact(user: ChatUsers) {
            // isAlreadyExists must run first; it sets channelPosition, which the existing-chat
            // branch unwraps with !!.
            val resultIntent = if (isAlreadyExists(user)) {
                Intent(requireActivity(), ChatActivity::class.java).apply {
                    putExtra("position", channelPosition)
                    putExtra("chatObject", chatList[channelPosition!!])
                }
            } else {
                // A chat the user has never had is shown at once as a placeholder at index 0 with
                // no last message, type -1 and no unread count; every other row shifts down by
                // one.
                val channelObject = ChatChannels(
                    user.channelID, user.displayName, "", "", -1, user.profilePhoto,
                    user.userID, 0, null, getCurrentCommentTime()
                )
                chatList.add(0, channelObject)
                setView()
                Intent(requireActivity(), ChatActivity::class.java).apply {
                    putExtra("position", 0)
                    putExtra("chatObject", channelObject)
                }
            }
            startActivityForResult(resultIntent, 14)
        }
    }

    private fun isAlreadyExists(user: ChatUsers): Boolean {
        chatList.forEach {
            if (it.channelID == user.channelID) {
                // chatContactObject reads channelPosition right after a true result, so it must be
                // set here before returning.
                channelPosition = chatList.indexOf(it)
                return true
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so the receiver only runs while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            receiver, IntentFilter(getString(R.string.update_chat))
        )
    }

    // Moves the chat of an incoming message to the top, or adds it when it is not listed yet
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                var position = -1
                // forEach does not stop at a match, so if several chats share the user ID the last
                // one is taken.
                chatList.forEach {
                    // UserID, MessageTypeID and ChannelID must be present as numeric strings; a
                    // missing or non-numeric value throws inside onReceive.
                    if (it.userID == intent.getStringExtra("UserID").toLong()) {
                        position = chatList.indexOf(it)
                    }
                }
                if (position == -1) {
                    val username = intent.getStringExtra("Username")
                    val profilePhoto = intent.getStringExtra("ProfilePhoto")
                    val userId = intent.getStringExtra("UserID").toLong()
                    val messageTypeId = intent.getStringExtra("MessageTypeID").toInt()
                    val messageStartDate = intent.getStringExtra("MessageStartDate")
                    val channelId = intent.getStringExtra("ChannelID").toInt()
                    // Strips every "username:" occurrence, not only a leading one; for user Ann,
                    // "Ann:hi" becomes "hi" and "Ann: hi" becomes " hi".
                    val message = intent.getStringExtra("message")
                        .replace("$username:", "")
                    val currentTime = getCurrentCommentTime()
                    val formattedTime = commentSmallFormatDate(messageStartDate)
                    chatList.add(
                        0, ChatChannels(
                            channelId, username, message, currentTime,
                            messageTypeId, profilePhoto, userId, 1, null, formattedTime
                        )
                    )
                    chatMainListAdapter.notifyItemInserted(0)
                    hideNoDataTextView()
                } else {
                    val chatObject = chatList[position]
                    // An existing chat gains one unread message and jumps to the top.
                    chatObject.unreadMessageCount = chatObject.unreadMessageCount + 1
                    chatObject.lastMessageText =
                        intent.getStringExtra("message").replace("${chatObject.displayName}:", "")
                    chatObject.profilePhoto = intent.getStringExtra("ProfilePhoto")
                    chatObject.messageTypeID = intent.getStringExtra("MessageTypeID").toInt()
                    chatObject.messageStartDate = intent.getStringExtra("MessageStartDate")
                    chatList.removeAt(position)
                    chatList.add(0, chatObject)
                    chatMainListAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        fun newInstance(isFromNotification: Boolean, notificationType: Int): ChatsListFragment {
            return ChatsListFragment().apply {
                // Keys must match those read in setData; missing values read back as false and 0.
                arguments = Bundle().apply {
                    putBoolean("isFromNotification", isFromNotification)
                    putInt("notificationType", notificationType)
                }
            }
        }
    }
}
