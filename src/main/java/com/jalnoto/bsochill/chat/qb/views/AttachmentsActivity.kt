/*
 * Shows the media of one chat dialog as a two-column staggered grid of URLs. init creates the
 * adapter over the attachments list, gets the activity-scoped QbChatsViewModel, registers
 * observers, and reads the optional user name and dialog id extras. It starts a load only when the
 * view model holds no messages yet. When qbChatMessages emits, setView appends URLs to that same
 * list and refreshes the grid. The swipe-refresh spinner follows isLoading and is also switched
 * off when messages arrive.
 */
package com.jalnoto.bsochill.chat.qb.views

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.adapters.AllMediaAdapter
import com.jalnoto.bsochill.chat.qb.viewModel.QbChatsViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.quickblox.chat.model.QBChatMessage
import kotlinx.android.synthetic.main.activity_attachments.*

class AttachmentsActivity : BaseAppCompatActivity() {

    var chat_dialog_id:String=""
    internal var attachments:MutableList<String> = ArrayList()
    private lateinit var qbChatsViewModel: QbChatsViewModel
    private lateinit var attachmentsAdapter: AllMediaAdapter
    // This is the skip offset for the next load. It grows by 50 after each request.
    private var skipPagination=0


    override fun getLayoutId(): Int {
        return R.layout.activity_attachments
    }


    override fun isStatusBarTransparent(): Boolean {
        return false
    }

    override fun init() {
        llBack.setOnClickListener { finish() }

        recyclerView.layoutManager=StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        // The adapter is given this same list instance, so URLs appended in setView appear after
        // notifyDataSetChanged.
        attachmentsAdapter = AllMediaAdapter(attachments as ArrayList<String>)
        recyclerView.adapter = attachmentsAdapter

        // The view model is tied to this activity. After a rotation it is returned with its data,
        // so the null check below skips a second fetch.
        qbChatsViewModel = ViewModelProviders.of(this).get(QbChatsViewModel::class.java)

        // Observers are registered before the load starts, so no emission is missed.
        observeViewModel()

        lytProfile.visibility= View.GONE

            // The extra key must match the sender's spelling exactly, including its odd capitals
            // and space.
            if (intent.hasExtra("User NAme")) {
                tv_username.text = intent.getStringExtra("User NAme")+" "+getString(R.string.media)
            }
            if (intent.hasExtra("chat_dialog_id")) {
                chat_dialog_id = intent.getStringExtra("chat_dialog_id")
            }

        // qbChatMessages is null only when nothing has loaded yet for this view model.
        if (qbChatsViewModel.qbChatMessages.value == null) {
            loadAttachments()
        }
    }

    private fun observeViewModel(){
        qbChatsViewModel.isLoading.observe(this, Observer { isLoading ->
            isLoading?.let {
                swipeRefreshLayout.isRefreshing = it
            }
        })


        // Any non-null message list ends the refresh spinner, even if isLoading is never set.
        qbChatsViewModel.qbChatMessages.observe(this, Observer { p0 ->
            p0?.let {
                swipeRefreshLayout.isRefreshing=false
                setView(it)
            }
        })
    }



    // Collects the URL of each message's first attachment
    private fun setView(messages: List<QBChatMessage>) {

        val qbChatMessagesCopiedToList = messages

        for (i in 0 until qbChatMessagesCopiedToList.size) {

            // Only the first attachment of each message is read, and messages whose attachment has
            // no URL are skipped.
            val attachment = qbChatMessagesCopiedToList[i].attachments.iterator().next()
            if(attachment.url!=null) {
                attachments.add(attachment.url)
            }
        }
        attachmentsAdapter.notifyDataSetChanged()
    }

    private fun loadAttachments(){
        swipeRefreshLayout.isRefreshing=true
        qbChatsViewModel.loadAttachments(chat_dialog_id,skipPagination,qbChatsViewModel)
        // The offset moves forward after the request is issued. For example, the first call skips
        // 0 and a second would skip 50.
        skipPagination += 50
    }

}
