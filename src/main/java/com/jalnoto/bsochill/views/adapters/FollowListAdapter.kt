/*
 * Shows a list of users in a RecyclerView, each row with a name, an optional location, a circular
 * photo and one action button, and sends the button's follow, unfollow or un-block request through
 * RestClient. The type value decides the button: 12 makes every button an un-block, any other
 * value shows follow or unfollow from each user's followerTypeID, and 10 also reports actions to
 * updateFollowings. Click handlers are attached once per holder and read adapterPosition at click
 * time, while bind only refreshes the views. When the server answers with apiResponseTypeID 0, the
 * callback edits data in place and redraws the whole list. Tapping a name, photo or location opens
 * ProfileFragment, which can write a new followerTypeID back into data.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.repository.retrofit.ACTION_FOLLOW
import com.jalnoto.bsochill.repository.retrofit.ACTION_UNBLOCK_USER
import com.jalnoto.bsochill.repository.retrofit.ACTION_UNFOLLOW
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.viewInterfaces.ClearSearchFocus
import com.jalnoto.bsochill.views.viewInterfaces.UpdateBlockView
import com.jalnoto.bsochill.views.viewInterfaces.UpdateFollowings
import com.jalnoto.bsochill.views.viewInterfaces.UpdateSearchFollowerId

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mContext must be a BaseAppCompatActivity because both deviceData and openProfile cast it. data
 * is the list on screen, and the request and profile callbacks edit it in place.
 */
class FollowListAdapter(private val mContext: Context, val data: MutableList<Users>,
                        private val type: Int) :
        RecyclerView.Adapter<FollowListAdapter.FollowHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Read once when the adapter is built. While it is null, doAction sends no request.
     */
    private var deviceData: LoginResponse? =
            (mContext as BaseAppCompatActivity).userPreferences.deviceData

    /**
     * These listeners are optional and are called only when set: clearFocusInterface before a
     * profile opens, updateBlockView when the last un-blocked row is gone, and updateFollowings
     * after a successful action under type 10.
     */
    var clearFocusInterface: ClearSearchFocus? = null
    var updateBlockView: UpdateBlockView? = null
    var updateFollowings: UpdateFollowings? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowHolder {
        val view = layoutInflater.inflate(R.layout.row_search, parent, false)
        return FollowHolder(view)
    }

    override fun onBindViewHolder(holder: FollowHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class FollowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The listeners are set once per holder and find their row through adapterPosition when
         * clicked, so they stay correct after the holder is rebound to another user.
         */
        init {
            itemView.findViewById<TextView>(R.id.tvProfileDescription).setOnClickListener {
                openProfile()
            }

            itemView.findViewById<ImageView>(R.id.ivProfile).setOnClickListener {
                openProfile()
            }

            itemView.findViewById<TextView>(R.id.tvProfileName).setOnClickListener {
                openProfile()
            }

//            Action listener
            itemView.findViewById<AppCompatButton>(R.id.tvSelection).setOnClickListener {
                doAction()
            }
        }

        /**
         * Sets every user-dependent view on each bind, because recycled holders would otherwise
         * show the previous user's location, button state or text.
         */
        fun bind(item: Users) {
            itemView.apply {
//                set name of user
                findViewById<TextView>(R.id.tvProfileName).text = item.displayName

//                set location of user
                if (item.location.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvProfileDescription).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvProfileDescription).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_location_grey, 0, 0,
                            0)
                    findViewById<TextView>(R.id.tvProfileDescription).text = item.location
                } else {
                    // INVISIBLE rather than GONE keeps the space of the location line, so rows
                    // keep the same layout with or without a location.
                    findViewById<TextView>(R.id.tvProfileDescription).visibility = View.INVISIBLE
                }

                //                set image to profile
                GlideApp.with(itemView.context)
                        .load(item.profilePhoto)
                        .apply(getCircularDarkRequestOptions())
                        .into(findViewById<ImageView>(R.id.ivProfile))

                // The button is hidden on the signed-in user's own row, so that user cannot act on
                // themselves from this list.
                findViewById<AppCompatButton>(R.id.tvSelection).visibility =
                        if (deviceData?.userID == item.userID) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }

//                check following or un-blocks
                if (type != 12) {
                    // A followerTypeID of 0 gives a selected button that reads follow. Any other
                    // value, such as the 2 written after a follow, gives an unselected button that
                    // reads unfollow.
                    findViewById<AppCompatButton>(R.id.tvSelection).isSelected =
                            item.followerTypeID == 0
                    findViewById<AppCompatButton>(R.id.tvSelection).text =
                            itemView.context.getString(
                                    if (item.followerTypeID == 0) R.string.follow else R.string.unfollow)
                } else {
                    // Under type 12, every button reads un-block and is never selected, whatever
                    // followerTypeID holds.
                    findViewById<AppCompatButton>(R.id.tvSelection).isSelected = false
                    findViewById<AppCompatButton>(R.id.tvSelection).text =
                            mContext.getString(R.string.un_block)
                }

//                row clicks are consumed without any action
                setOnClickListener {

                }
            }
        }

        /**
         * Sends one request for the tapped row, with the action fixed from the row's state at tap
         * time, so the button looks the same until the server answers.
         */
        fun doAction() {
            deviceData?.let {
                // The action sent is an un-block under type 12. Otherwise it is a follow when
                // followerTypeID is 0, else an unfollow.
                val action = if (type == 12) ACTION_UNBLOCK_USER else if (data[adapterPosition].followerTypeID ==
                        0)
                    ACTION_FOLLOW else
                    ACTION_UNFOLLOW

                // The row changes below take effect only once the server accepts the request.
                val item = data[adapterPosition]
                // item is taken before the call, so the callback edits the same Users object even
                // if rows move or adapterPosition changes while the request is pending.
                RestClient.getClient()
                        .apiPostActions(PostAction(action, it.userID,
                                data[adapterPosition].userID, it.userID,
                                it.userAuthenticationKey,
                                it.membershipTypeID, it.userDeviceID, APP_ID, VERSION_ID,
                                API_KEY, 0))
                        .enqueue(object : Callback<PojoActionResponse> {
                            // A network failure leaves the row and button unchanged, and nothing
                            // is retried or shown.
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                            }

                            override fun onResponse(call: Call<PojoActionResponse>,
                                                    response: Response<PojoActionResponse>) {
                                // A missing body makes the left side null, which is not 0, so it
                                // returns early just like a rejected request.
                                if (response.body()?.apiResponseTypeID != 0) return
                                if (type == 12) {
                                    // The un-blocked row is removed. Once the list is empty,
                                    // updateBlockView is notified.
                                    if (data.size > 0) {
                                        // remove matches the captured item by equality, not by
                                        // position, so a row that moved during the request is
                                        // still the one removed.
                                        data.remove(item)
                                        notifyDataSetChanged()
                                    }

                                    if (data.isEmpty()) {
                                        updateBlockView?.updateView()
                                    }
                                } else {
//                                    notify listener about follow or unfollow
                                    if (type == 10) {
                                        // Only type 10 reports the action, which is the follow or
                                        // unfollow constant chosen at tap time.
                                        updateFollowings?.updateAction(action)
                                    }
                                    // The row becomes 2 after a follow and 0 after an unfollow,
                                    // to match the request just sent.
                                    item.followerTypeID = if (action == ACTION_FOLLOW) {
                                        // Example: a row at 0 sends ACTION_FOLLOW, becomes 2 here,
                                        // and the redraw shows unfollow; tapping again sends
                                        // ACTION_UNFOLLOW and sets it back to 0.
                                        2
                                    } else {
                                        0
                                    }
                                    notifyDataSetChanged()
                                }
                            }
                        })
            }
        }

        /**
         * Clears search focus first, then adds ProfileFragment for the tapped user, with the row's
         * position, under the tag userProfile in flContainer.
         */
        fun openProfile() {
            clearFocusInterface?.removeFocus()

            (mContext as BaseAppCompatActivity).supportFragmentManager.apply {
                addSlidingFragmentBackStack(
                        ProfileFragment.newInstance(data[adapterPosition].userID,
                        adapterPosition).apply {
                            updateSearch = object : UpdateSearchFollowerId {
                                override fun updateFollowerId(id: Int?) {
                                    id?.let {
                                        // Uses adapterPosition at the moment the fragment calls
                                        // back, which is the holder's position then and may not be
                                        // the row that was opened.
                                        data[adapterPosition].followerTypeID = it
                                        notifyDataSetChanged()
                                    }
                                }

                                override fun updateFollowerListId(id: Int?, position: Int?) {
                                    id?.let {
                                        // Writes to the row at the position the fragment passes
                                        // back, so that position must be non-null whenever id is.
                                        data[position!!].followerTypeID = it
                                        notifyDataSetChanged()
                                    }
                                }
                            }

                        }, "userProfile", R.id.flContainer)
            }
        }
    }
}
