/*
 * Shows user search results as rows with a photo, name, status and follow toggle, and lets a tap
 * open that user's profile or follow or unfollow them. Each row's follow state lives in the
 * followerTypeID field of the shared data list. bind reads it, followUser flips it at once and
 * reverts it if the server call fails, and the profile fragment writes back through a callback.
 * Every change calls notifyDataSetChanged, so all rows redraw from the list. The context must be a
 * BaseAppCompatActivity, since it is cast to one for the stored login data and the fragment
 * manager.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.repository.retrofit.ACTION_UNFOLLOW
import com.jalnoto.bsochill.repository.retrofit.ACTION_FOLLOW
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
import com.jalnoto.bsochill.views.viewInterfaces.UpdateSearchFollowerId
import kotlinx.android.synthetic.main.row_search.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchListAdapter(
    private val mContext: Context,
    internal val data: List<Users>) :
    RecyclerView.Adapter<SearchListAdapter.SearchHolder>() {


    /**
     * Login data is read once at construction. When it is null, rows still bind, but taps on the
     * follow button do nothing because followUser only acts inside deviceData?.let.
     */
    private var deviceData: LoginResponse?
    var clearFocusInterface: ClearSearchFocus? = null
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)


    init {
        deviceData = (mContext as BaseAppCompatActivity).userPreferences.deviceData
    }

    /**
     * Click listeners are attached once per holder in init and look up the row through
     * adapterPosition at tap time, so a recycled holder acts on whatever item it currently shows.
     */
    inner class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tvSelection: AppCompatButton = itemView.findViewById(R.id.tvSelection)

        init {
            //open profile when clicked on name, profile description and  profile picture
            itemView.findViewById<View>(R.id.tvProfileDescription).setOnClickListener {
                openProfile(adapterPosition)
            }
            itemView.findViewById<View>(R.id.ivProfile).setOnClickListener {
                openProfile(adapterPosition)
            }
            itemView.findViewById<View>(R.id.tvProfileName).setOnClickListener {
                openProfile(adapterPosition)
            }

            tvSelection.setOnClickListener {
                followUser(it)
            }
        }

        fun bind(item: Users) {
            with(itemView) {
                GlideApp.with(context).load(item.profilePhoto)
                    .apply(getCircularDarkRequestOptions()).into(itemView.ivProfile)

                tvProfileName.text = item.displayName
                tvProfileDescription.text = item.status
                // Hides the follow button on the row whose userID matches the logged-in user.
                tvSelection.visibility = if (item.userID == deviceData?.userID) View.GONE
                else View.VISIBLE
                // A followerTypeID of 0 means not followed, so the button is selected and reads
                // follow; any other value, such as 1, shows unfollow and is unselected.
                tvSelection.isSelected = item.followerTypeID == 0
                tvSelection.text = if (item.followerTypeID == 0) context.getString(R.string.follow)
                else context.getString(R.string.unfollow)

            }
        }

        //opens the user's profile and updates the search result when its follow state changes there
        fun openProfile(position: Int) {
            // Search focus is cleared first, if a listener is set, before the profile slides in.
            if (clearFocusInterface != null) clearFocusInterface?.removeFocus()
            val fragmentManager = (mContext as BaseAppCompatActivity).supportFragmentManager
            val profileFragment =
                ProfileFragment.newInstance(data[position].userID, adapterPosition)

            // The profile screen reports follow changes back through this object, so the search
            // row matches when the user returns.
            profileFragment.updateSearch = object : UpdateSearchFollowerId {
                override fun updateFollowerListId(id: Int?, position: Int?) {
                    // This uses the position the fragment passes back rather than openProfile's
                    // argument; a null id or position throws NullPointerException.
                    data[position!!].followerTypeID = id!!
                    notifyDataSetChanged()
                }

                override fun updateFollowerId(id: Int?) {
                    // Here a null id is ignored and the row at openProfile's position is updated.
                    if (id != null) {
                        data[position].followerTypeID = id
                        notifyDataSetChanged()
                    }
                }
            }

            fragmentManager.addSlidingFragmentBackStack(
                profileFragment, "userProfile",
                R.id.flContainer
            )
        }

        //follow or an unfollow user, disabling button while follow/unFollow request posted to server
        //using callback to re-activate follow/unFollow button
        //updating recyclerView state with updated value of follower id to display correct state of button
        fun followUser(v: View) {
            // A disabled button means a request is still in flight, so the tap is ignored.
            if (v.isEnabled)
                deviceData?.let {
                    // Follow when followerTypeID is 0, otherwise unfollow.
                    val type = if (data[adapterPosition].followerTypeID == 0) ACTION_FOLLOW else ACTION_UNFOLLOW
                    val postAction = PostAction(
                        type, it.userID,
                        data[adapterPosition].userID, it.userID, it.userAuthenticationKey,
                        it.membershipTypeID, it.userDeviceID, APP_ID, VERSION_ID, API_KEY, 0
                    )
                    // The button stays disabled until a callback runs, which blocks duplicate
                    // follow requests from repeated taps.
                    v.isEnabled = false
                    // The item and its old value are captured now, so the callbacks restore the
                    // same Users object even if adapterPosition has changed by the time the server
                    // answers.
                    val item = data[adapterPosition]
                    val previousId = item.followerTypeID
                    RestClient.getClient().apiPostActions(postAction)
                        .enqueue(object : Callback<PojoActionResponse> {
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                v.isEnabled = true
                                item.followerTypeID = previousId
                                notifyDataSetChanged()
                            }

                            override fun onResponse(
                                call: Call<PojoActionResponse>,
                                response: Response<PojoActionResponse>
                            ) {
                                v.isEnabled = true
                                // A null body also counts as a rejection, since null != 0; only an
                                // apiResponseTypeID of 0 keeps the flipped value. For example, a
                                // value of 0 flipped to 1 goes back to 0 when the response type is
                                // 2.
                                if (response.body()?.apiResponseTypeID != 0) {
                                    item.followerTypeID = previousId
                                    notifyDataSetChanged()
                                }
                            }
                        })
                    // The local state flips before the server answers: 0 becomes 1 and any other
                    // value becomes 0. It is restored if the request fails or the server rejects it.
                    data[adapterPosition].followerTypeID =
                        if (data[adapterPosition].followerTypeID == 0) 1 else 0
                    notifyDataSetChanged()
                }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        // Inflates with attachToRoot false because RecyclerView adds the row itself.
        return SearchHolder(layoutInflater.inflate(R.layout.row_search, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        holder.bind(data[position])
    }


}
