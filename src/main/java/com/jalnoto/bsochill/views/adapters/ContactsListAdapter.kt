/*
 * Shows chat contacts in a RecyclerView and lets the user accept or decline pending invitations
 * from each row. The activity's stored device data is read once at construction and supplies the
 * credentials for both requests. Declining sends an action and drops the row at once. Accepting
 * drops it only after the server answers with a response type of 0. Both paths go through
 * removePosition, which tells the updateContacts listener when the list runs empty.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.AcceptChatInvitation
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.ChatUsers
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommonResponse
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.viewInterfaces.GetContactDetail
import com.jalnoto.bsochill.views.viewInterfaces.UpdateContactList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The data list is mutated by this adapter, so any caller sharing the same list sees rows
 * disappear after accept or decline.
 */
class ContactsListAdapter(
    private val mContext: Context,
    private val data: MutableList<ChatUsers>,
    private var type: Int,
    val callBackItem: CallBackItem
) :
    RecyclerView.Adapter<ContactsListAdapter.ContactHolder>() {
    var contactSelected: GetContactDetail? = null
    /**
     * Gets updateList whenever a removal leaves the list empty.
     */
    var updateContacts: UpdateContactList? = null
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var deviceData: LoginResponse? = null

    init {
        // The cast requires mContext to be a BaseAppCompatActivity, and any other Context throws
        // ClassCastException here; if deviceData is null, accept and decline do nothing.
        this.deviceData = (mContext as BaseAppCompatActivity).userPreferences.deviceData
    }

    inner class ContactHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ChatUsers) {
            // The accept/decline bar appears only for contacts whose contactTypeID is 1.
            if (item.contactTypeID == 1) {
                itemView.findViewById<LinearLayout>(R.id.llActions).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.llActions).visibility = View.GONE
            }
            GlideApp
                .with(itemView.context)
                .load(item.profilePhoto)
                .apply(getCircularDarkRequestOptions())
                .into(itemView.findViewById<ImageView>(R.id.ivProfile))
            itemView.findViewById<TextView>(R.id.tvProfile).text = item.displayName
            itemView.findViewById<TextView>(R.id.tvLastMessage).text = item.location
            // Rows whose location is empty hide this line entirely.
            itemView.findViewById<TextView>(R.id.tvLastMessage).visibility =
                    if (item.location.isEmpty()) View.GONE else View.VISIBLE
            itemView.setOnClickListener {
                if (type == 19) {
                    val position = adapterPosition
                    // The contact is read from data by current position at click time, not from
                    // the bound item, so a row shifted by earlier removals still opens its own
                    // contact.
                    if (position != RecyclerView.NO_POSITION) callBackItem.createChatDialog(data[position])
                }
            }
        }

        /**
         * Listeners are set once per holder, not per bind; they find their row through
         * adapterPosition when clicked, so a recycled holder acts on the contact it currently
         * shows.
         */
        init {
            itemView.findViewById<ImageView>(R.id.ivAccept).setOnClickListener { acceptInvitation() }
            itemView.findViewById<ImageView>(R.id.ivDecline).setOnClickListener { declineInvitation() }
        }

        fun declineInvitation() {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            deviceData?.let {
                // Action code 69 with actionDuration 0; the signed-in user is both ActionByUserID
                // and userID, and ActionUponID is the contact being declined.
                val rejectChatInvitation = PostAction(
                    69,
                    ActionByUserID = deviceData!!.userID,
                    ActionUponID = data[adapterPosition].userID.toInt(),
                    userID = deviceData!!.userID,
                    userCredentials = deviceData!!.userAuthenticationKey,
                    membershipTypeID = deviceData!!.membershipTypeID,
                    userDeviceID = deviceData!!.userDeviceID,
                    appID = APP_ID,
                    appVersionID = VERSION_ID,
                    apiKey = API_KEY,
                    actionDuration = 0
                )
                // The response body is never inspected and a failure is only logged, and the
                // removal below depends on neither callback.
                RestClient.getClient().apiPostActions(rejectChatInvitation)
                    .enqueue(object : Callback<PojoActionResponse> {
                        override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                            t.printStackTrace()
                        }

                        override fun onResponse(
                            call: Call<PojoActionResponse>,
                            response: Response<PojoActionResponse>
                        ) {

                        }

                    })
                // Runs right after enqueueing, before any reply, while adapterPosition still
                // points at the clicked row.
                removePosition(adapterPosition)
            }
        }


        private fun removePosition(position: Int) {
            // The bounds check skips stale positions; the range notify rebinds the shifted rows,
            // e.g. with three items removing position 1 leaves size 2 and refreshes from row 1
            // onward.
            if (position < data.size) {
                data.removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, data.size)
            }
            // Checked even when nothing was removed, so an already empty list also triggers
            // updateList.
            if (data.isEmpty()) {
                updateContacts?.updateList()
            }
        }


        fun acceptInvitation() {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // Captured before the request so the success handler can find the same contact after
            // other rows move or disappear.
            val item = data[adapterPosition]
            deviceData?.let { details ->
                val acceptChatRequest = AcceptChatInvitation(
                    UserContactID = data[adapterPosition].userID.toInt(),
                    userID = details.userID,
                    userCredentials = details.userAuthenticationKey,
                    membershipTypeID = details.membershipTypeID,
                    userDeviceID = details.userDeviceID,
                    appID = APP_ID,
                    appVersionID = VERSION_ID,
                    apiKey = API_KEY
                )
                RestClient.getClient().apiAcceptChatRequest(acceptChatRequest)
                    .enqueue(object : Callback<PojoCommonResponse> {
                        override fun onFailure(call: Call<PojoCommonResponse>, t: Throwable) {
                            t.printStackTrace()
                            showToast("Could not accept the request. Please try again.", mContext)
                        }

                        override fun onResponse(
                            call: Call<PojoCommonResponse>,
                            response: Response<PojoCommonResponse>
                        ) {
                            // Only an apiResponseTypeID of 0 removes the row; a null body gives
                            // null, which fails the comparison and keeps it.
                            if (response.body()?.apiResponseTypeID == 0) {
                                // Searched by identity rather than by the old index; if the
                                // contact is already gone, e.g. after a decline, the result is -1
                                // and nothing is removed.
                                val position = data.indexOfFirst { it === item }
                                if (position >= 0) removePosition(position)
                            }
                        }
                    })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        val view = layoutInflater.inflate(R.layout.row_chat_contact, parent, false)
        return ContactHolder(view)
    }


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ContactHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Implemented by the host to open a chat dialog for a tapped contact, reached only when type
     * is 19.
     */
    interface CallBackItem {
        fun createChatDialog(user: ChatUsers)
    }
}
