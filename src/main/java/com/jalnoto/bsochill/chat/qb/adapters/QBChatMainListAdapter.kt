package com.jalnoto.bsochill.chat.qb.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.utils.TimeUtils
import com.jalnoto.bsochill.chat.qb.utils.UserBackgroundImageSelectorUtility
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.dialogSmallFormatDate
import com.quickblox.chat.model.QBChatDialog
import java.io.Serializable

/**
 * @description QbChatMainListAdapter is a class which extends from RecyclerView.ADAPTER to display all the chat user details
 */

class QBChatMainListAdapter(private val mContext: Context, private val data: List<QBChatDialog>) : RecyclerView.Adapter<QBChatMainListAdapter.QbChatHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    var userPreferences: UserPreferences = UserPreferences(mContext)
    var userBackgroundImageSelectorUtility = UserBackgroundImageSelectorUtility()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: QbChatHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QbChatHolder {
        val view: View = layoutInflater.inflate(R.layout.row_chat_main, parent, false)
        return QbChatHolder(view)
    }

    inner class QbChatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * @desc bind the dialog values to the items specified in the view
         */

        fun bind(qbChatDialog: QBChatDialog) = with(itemView) {
            // Every bound dialog is registered with the shared QbDialogHolder. Rebinding the same
            // row registers it again.
            qbChatDialog.let { QbDialogHolder.getInstance().addDialog(it) }
            // Empty pieces at the end are dropped, so "Ann,Bob," gives ["Ann", "Bob"]. Empty
            // pieces in the middle are kept.
            val nameToDisplay = qbChatDialog.name.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var inputString = ""
            // The time is in seconds, and 0 means no message yet. The row is blanked in that case
            // so a recycled holder does not keep an old time.
            if (qbChatDialog.lastMessageDateSent != 0L) {
                // Converts seconds to milliseconds, e.g. 1,500 s becomes 1,500,000 ms.
                findViewById<TextView>(R.id.tvChatTime).text = TimeUtils.getDialogTime(qbChatDialog.lastMessageDateSent * 1000).dialogSmallFormatDate()
            } else {
                findViewById<TextView>(R.id.tvChatTime).text = ""
            }
            // the dialog name lists the participants; show the one that is not the current user
            for (s in nameToDisplay) {
                // The last name that differs from the current user wins. With no stored user,
                // every name passes. If every name matches, inputString stays empty and tvProfile
                // is not updated.
                if (!s.trim().equals(userPreferences.user?.fullName, ignoreCase = true)) {
                    inputString = s.trim()
                    findViewById<TextView>(R.id.tvProfile).text = s.trim()
                }
            }

            if (inputString.isNotEmpty()) {
                // A one-letter name is its own initial.
                if (inputString.length == 1) {
                    findViewById<TextView>(R.id.tvUserNameChar).text = inputString
                    findViewById<ImageView>(R.id.ivProfile).setImageResource(userBackgroundImageSelectorUtility.getBackgroundId(inputString))

                } else {
                    // A background id of 0 means no background for that letter, so
                    // circle_indicator is used instead.
                    if (userBackgroundImageSelectorUtility.getBackgroundId(inputString.substring(0, 1)) != 0) {
                        findViewById<TextView>(R.id.tvUserNameChar).text = inputString.substring(0, 1).trim()
                        findViewById<ImageView>(R.id.ivProfile).setImageResource(userBackgroundImageSelectorUtility.getBackgroundId(inputString.substring(0, 1)))
                    } else {
                        findViewById<ImageView>(R.id.ivProfile).setImageResource(R.drawable.circle_indicator)

                    }
                }
            }
            findViewById<TextView>(R.id.tvLastMessage).text = prepareTextLastMessage(qbChatDialog)



            val unreadMsgCount: Int = getUnreadMsgCount(qbChatDialog)
            if (unreadMsgCount == 0) {
                findViewById<TextView>(R.id.tvUnreadCount).visibility = View.GONE
            } else {
                val newCount: String
                findViewById<TextView>(R.id.tvUnreadCount).visibility = View.VISIBLE
                // Counts above 99 are capped for display, e.g. 150 shows "99+".
                newCount = if (unreadMsgCount > 99) {
                    "99+"
                } else {
                    unreadMsgCount.toString()
                }
                findViewById<TextView>(R.id.tvUnreadCount).text = newCount
            }

            // adapterPosition is read when the row is clicked, not when it is bound. The name
            // passed on is whatever tvProfile shows.
            itemView.setOnClickListener {
                openChatsDetails(qbChatDialog, adapterPosition, itemView.findViewById<TextView>(R.id.tvProfile).text.toString().trim())

            }


        }

    }


    public fun openChatsDetails(qbChatDialog: QBChatDialog, adapterPosition: Int, string: String) {
        val intent: Intent = Intent(mContext, QbChatActivity::class.java)
        intent.putExtra("chat_dialog_id", qbChatDialog.dialogId)
        intent.putExtra("position", adapterPosition)
        // The cast throws ClassCastException if the dialog is not Serializable.
        intent.putExtra("extra_dialog_id", qbChatDialog as Serializable)
        intent.putExtra("User NAme", string)
        mContext.startActivity(intent)
    }


    private fun getUnreadMsgCount(chatDialog: QBChatDialog): Int {
        // A null count is treated as 0, which hides the badge.
        return chatDialog.unreadMessageCount ?: 0
    }

    private fun prepareTextLastMessage(chatDialog: QBChatDialog): String {

        // Attachments are checked first. A text starting with "Location{" is shown as the location
        // label.
        return if (isLastMessageAttachment(chatDialog)) {
            mContext.getString(R.string.chat_attachment)
        } else if (chatDialog.lastMessage != null && chatDialog.lastMessage.startsWith("Location{")) {
            mContext.getString(R.string.location)
        } else
            chatDialog.lastMessage ?: ""

    }

    private fun isLastMessageAttachment(dialog: QBChatDialog): Boolean {
        val lastMessage: String? = dialog.lastMessage
        val lastMessageSenderId: Int? = dialog.lastMessageUserId
        // Empty text with a known sender counts as an attachment. With no sender, the empty text
        // is shown as is.
        return TextUtils.isEmpty(lastMessage) && lastMessageSenderId != null

    }
}
