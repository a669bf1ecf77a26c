/*
 * Shows a list of QuickBlox users as rows that display only each user's full name, and hands the
 * tapped user to a callback that creates a chat dialog. Each row is inflated from row_chat_contact
 * with its action and last-message views hidden.
 */
package com.jalnoto.bsochill.chat.qb.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.quickblox.chat.QBChatService
import com.quickblox.users.model.QBUser

/**
 * @description QbContactsListAdapter is a class which extends from RecyclerView.ADAPTER to display users list
 */
class QbContactsListAdapter(val context: Context, internal var mArrayListQBUsers: List<QBUser>, val callBackItem: CallBackItem) : RecyclerView.Adapter<QbContactsListAdapter.MyViewHolder>() {
    var qbChatService: QBChatService

    init {
        qbChatService = QBChatService.getInstance()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_chat_contact, viewGroup, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mArrayListQBUsers.size
    }


    /**
     * Implemented by the owner of the adapter and called from a row click with the user at the
     * clicked position.
     */
    public interface CallBackItem {
        fun createChatDialog(user: QBUser)

    }


    override fun onBindViewHolder(viewHolder: MyViewHolder, i: Int) {
        viewHolder.bind(mArrayListQBUsers[i])
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Hidden once per holder; recycled holders keep these views hidden, so bind never has
            // to reset them.
            itemView.findViewById<LinearLayout>(R.id.llActions).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvLastMessage).visibility = View.GONE
            itemView.setOnClickListener {
                // The position is read at click time because the holder may have been rebound to
                // another row; it is NO_POSITION while the item is being removed or a layout is
                // pending, and the click is then ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) callBackItem.createChatDialog(mArrayListQBUsers[position])
            }
        }

        fun bind(qbUser: QBUser) {
            itemView.findViewById<TextView>(R.id.tvProfile).text = qbUser.fullName


        }
    }


}
