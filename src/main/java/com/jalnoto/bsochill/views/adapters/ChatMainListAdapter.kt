/*
 * Shows a list of chat channels in a RecyclerView, one row per channel with profile photo,
 * last-message preview, display name, unread badge and time. onCreateViewHolder inflates the row
 * layout, onBindViewHolder passes the channel at that index to ChatHolder.bind, and bind fills the
 * views and attaches a click listener. A tap calls openChatsDetails, which starts ChatActivity for
 * a result through the hosting HomeActivity.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.ChatChannels
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.commentSmallFormatDate
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.views.activities.ChatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity

class ChatMainListAdapter(private val mContext: Context,
                          private val data: List<ChatChannels>)
    : RecyclerView.Adapter<ChatMainListAdapter.ChatHolder>() {

    private var layoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolder {
        val view = layoutInflater.inflate(R.layout.row_chat_main, parent, false)
        return ChatHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ChatHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Casts mContext to HomeActivity, so the adapter must be built with that activity as its
     * context or the cast throws ClassCastException. The row index and the channel travel under
     * the keys "position" and "chatObject". The result handler has to match request code 14.
     */
    internal fun openChatsDetails(item: ChatChannels, position: Int) {
        val activity = mContext as HomeActivity
        val intent = Intent(mContext, ChatActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("chatObject", item)
        activity.startActivityForResult(intent, 14)
    }

    inner class ChatHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(item: ChatChannels) {
            itemView.apply {

                GlideApp.with(mContext).load(item.profilePhoto)
                        .apply(getCircularDarkRequestOptions()).into(findViewById<ImageView>(R.id.ivProfile))

                // A messageTypeID of 2 shows the image label and 5 shows the gif label. Any other
                // value shows lastMessageText as it is.
                if (item.messageTypeID == 2) {
                    findViewById<TextView>(R.id.tvLastMessage).text = mContext.getString(R.string.image)
                } else if (item.messageTypeID == 5){
                    findViewById<TextView>(R.id.tvLastMessage).text = mContext.getString(R.string.gif)
                }else {
                    findViewById<TextView>(R.id.tvLastMessage).text = item.lastMessageText
                }

                findViewById<TextView>(R.id.tvProfile).text = item.displayName
                // Visibility is set in both branches because a recycled row keeps the badge state
                // of the row it showed before. A count of zero or less hides the badge.
                if (item.unreadMessageCount <= 0){
                    findViewById<TextView>(R.id.tvUnreadCount).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvUnreadCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvUnreadCount).text = item.unreadMessageCount.toString()
                }

                findViewById<TextView>(R.id.tvChatTime).text = commentSmallFormatDate(item.messageStartDate)

                // adapterPosition is read when the tap happens, not when the row is bound, so it
                // follows later moves of the row.
                setOnClickListener {
                    openChatsDetails(item, adapterPosition)
                }
            }
        }
    }
}
