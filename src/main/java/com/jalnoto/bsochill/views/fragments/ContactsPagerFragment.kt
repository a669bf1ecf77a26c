/*
 * Shows either the user's chat contacts or their pending requests in a pull-to-refresh list, and
 * opens a one-to-one chat when a contact is picked. The type argument given to newInstance picks
 * the list: 19 loads chat contacts and 20 loads pending requests, both through ChatsViewModel.
 * Observers registered in bindViews refill usersList, which the adapter shares by reference, and
 * then setView redraws the adapter and the empty message. A new dialog is created through QBHelper
 * with the view model, and when the dialog comes back through qbChatDialog, QbChatActivity is
 * opened.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.QBHelper
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import com.jalnoto.bsochill.models.retrofitModels.response.ChatUsers
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.jalnoto.bsochill.viewModels.ChatsViewModel
import com.jalnoto.bsochill.views.adapters.ContactsListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.UpdateContactList
import com.google.gson.Gson
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.users.model.QBUser
import java.io.Serializable

public class ContactsPagerFragment : BaseRecyclerViewFragment(), ContactsListAdapter.CallBackItem {


    /**
     * Builds the participant list from the stored current user, if there is one, and a QBUser made
     * from the picked contact, whose login is the contact's app user ID as text. The new dialog
     * comes back later through chatViewModel.qbChatDialog, not as a return value.
     */
    override fun createChatDialog(user: ChatUsers) {

        val users = ArrayList<QBUser>()
        val mUser =userPreferences.user
        if (mUser != null){
            users.add(mUser)
        }

        val user2 = QBUser()
        user2.id =user.quickBloxUserID.toInt()
            user2.fullName = user.displayName
            user2.login = user.userID.toString()
        users.add (user2)

        ApplicationGlobal.getInstance().qbHelper.createChatDialog(users, chatViewModel)

    }

    /**
     * Set in bindViews; because it is lateinit, loadData and the observers throw if they run
     * before bindViews.
     */
    private lateinit var chatViewModel: ChatsViewModel
    var qbHelper: QBHelper = ApplicationGlobal.getInstance().qbHelper

    var pageNumber = 1

    /**
     * Null only when the fragment has no arguments; a bundle without the key gives 0, and then
     * loadData fetches nothing.
     */
    var type: Int? = null
    /**
     * Shared by reference with the adapter, so the observers clear and refill it in place instead
     * of replacing it.
     */
    val usersList: MutableList<ChatUsers> = mutableListOf()
    private val qbUsersList: MutableList<QBUser> = mutableListOf()
    private val TAG: String = ContactsPagerFragment::class.java.simpleName

    override fun getLayoutId(): Int {
        return R.layout.fragment_notification_pager
    }


    companion object {
        fun newInstance(type: Int): ContactsPagerFragment {
            val fragment = ContactsPagerFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun bindViews(view: View) {
        chatViewModel = ViewModelProviders.of(this).get(ChatsViewModel::class.java)
        type = arguments?.getInt("type")
        observeViewHolder()

    }

    private fun observeViewHolder() {
        chatViewModel.isLoading.observe(viewLifecycleOwner, Observer { loading ->
            loading?.let {
                if (it) showSwipeRefreshLayout() else hideSwipeRefreshLayout()
            }
        })
        // Keeps only pending entries with contactTypeID 1 and a nonzero QuickBlox ID. For example,
        // entries (type 1, id 5), (type 2, id 7) and (type 1, id 0) leave only the first. An empty
        // result keeps a list that is already filled and redraws only when nothing is listed.
        chatViewModel.pendingRequests.observe(viewLifecycleOwner, Observer {

            it?.let {
                if(it.isEmpty()){
                    if(usersList.isEmpty()) {
                        setView()
                    }
                }else{
                    usersList.clear()
                    for(user in it){
                        if(user.contactTypeID==1){
                            if(user.quickBloxUserID.toInt()!=0) {
                                usersList.add(user)
                            }
                        }
                    }
                    setView()
                }
            }

        })
        chatViewModel.qbChatDialog.observe(viewLifecycleOwner, Observer {
            it?.let {
                Log.e(ContactsPagerFragment::class.java.simpleName,it.name+it.toString())
                openChatsDetails(it, -1, it.name)
            }
        })
        // Looks up the cached private dialog with the given user in QbDialogHolder and opens it.
        chatViewModel.openChatWindow.observe(viewLifecycleOwner, Observer {
            it?.let {
                val qbChatDialog = QbDialogHolder.getInstance().getPrivateDialogWithUser(it)
                Log.e("openChatWindow",  Gson().toJson(qbChatDialog))
                openChatsDetails(qbChatDialog, -1, qbChatDialog.name)
            }
        })
        // Does the same as the pending-requests observer but keeps contactTypeID 2 instead.
        chatViewModel.chatContactsList.observe(viewLifecycleOwner,Observer{
            it?.let {
                if(it.isEmpty()){
                    if(usersList.isEmpty()) {
                        setView()
                    }
                }else{
                    usersList.clear()
                    for(user in it){
                        if(user.contactTypeID==2){
                            if(user.quickBloxUserID.toInt()!=0) {
                                usersList.add(user)
                            }
                        }
                    }
                    setView()
                }
            }
        })
    }




    /**
     * Both callers pass -1 as the position, so the chat activity always receives -1.
     */
    private fun openChatsDetails(qbChatDialog: QBChatDialog, adapterPosition: Int,name:String) {

        // Picks the dialog participant name that isn't the current user
        var strUserName =""
        // The last name part that differs from the current user's full name wins, trimmed. The
        // match ignores case and surrounding spaces. For "Ann, Bob" seen by Ann, the result is
        // "Bob". If every part matches, the name stays empty.
        // With no stored user, every part passes and the last one wins.
        for(s in name.split(",")){
            if(!s.trim().toString().equals(userPreferences.user?.fullName ,true)){
                strUserName =s.trim()
            }
        }
        // Sends the dialog ID, the position, the whole dialog as a Serializable and the other
        // participant's name as intent extras.
        val intent = Intent(requireActivity(), QbChatActivity::class.java)
        intent.putExtra("chat_dialog_id", qbChatDialog.dialogId)
        intent.putExtra("position",adapterPosition)
        intent.putExtra("extra_dialog_id", qbChatDialog as Serializable)
        intent.putExtra("User NAme", strUserName)
        startActivity(intent)
    }


    /**
     * The empty message reads "no pending requests" only when type is 20; any other type, null
     * included, reads "no contact added". Calling this builds mAdapter if it does not exist yet.
     */
    fun setView() {
        if (usersList.isEmpty()) {
            showNoDataTextView(if (type != 20)
                R.string.no_contact_added
            else
                R.string.no_pending_requests)

        } else {
            hideNoDataTextView()
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun setData() {
        loadData(true)
    }

    /**
     * Does nothing when getDeviceData returns null or when type is neither 19 nor 20.
     */
    private fun loadData(showLoader: Boolean) {
        getDeviceData()?.let {
            when (type) {
                19 -> {
                        chatViewModel.getChatContacts(
                            it.userID,
                            it.userAuthenticationKey,
                            it.membershipTypeID,
                            it.userDeviceID,
                            showLoader
                        )
                }
                20 -> {
                        chatViewModel.getPendingList(
                            it.userID,
                            it.userAuthenticationKey,
                            it.membershipTypeID,
                            it.userDeviceID,
                            showLoader
                        )
                }
            }
        }
    }

    override fun loadMoreItems() {
    }


    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext())
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return mAdapter
    }

    /**
     * Created lazily on first use. It throws if type is null, and it requires the parent fragment
     * to be a ChatConnectionsFragment. The updateContacts callback lets the adapter trigger
     * setView after it changes the list.
     */
    private val mAdapter: ContactsListAdapter by lazy {
        ContactsListAdapter(requireContext(), usersList, type!!,this).apply {
            contactSelected = (parentFragment as ChatConnectionsFragment).chatContact
            updateContacts = object : UpdateContactList {

                override fun updateList() {
                    setView()
                }

            }
        }
    }

    override fun pullDownToRefresh() {
        loadData(true)
    }

    /**
     * Reloads each time the page becomes visible after the fragment is attached. The loader shows
     * only while the list is still empty, so later visits refresh quietly.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null && isVisibleToUser) {
            loadData(usersList.isNullOrEmpty())
        }
    }


}
