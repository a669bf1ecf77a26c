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
import com.jalnoto.bsochill.models.appModels.HashTag
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity

/**
 * Lists users for tagging. Each item's isTagged flag is changed in place on the given list, so the
 * caller's list holds the current selection. listOverallUsers keeps the chosen ids as HashTag.
 */
class TagsListAdapter(mContext: Context, val data: List<Users>) : RecyclerView.Adapter<TagsListAdapter.TagHolder>() {

    /**
     * Chosen user ids, matched against userID by comparing strings through toString(). The caller
     * reads this through getSelectedOverallUsers().
     */
    internal val listOverallUsers: MutableList<HashTag> = ArrayList()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    private val listLocalOverallUsers: MutableList<HashTag> = ArrayList()
    private var deviceData: LoginResponse? = null
    /**
     * Set on the first tap. After that, bind() no longer adds rows that were already tagged in
     * data to listOverallUsers.
     */
    internal var itemClicked = false

    init {
        // The context must be a BaseAppCompatActivity, otherwise this cast throws
        // ClassCastException. deviceData may be null, and then the own-user check in bind()
        // compares against null.
        deviceData = (mContext as BaseAppCompatActivity).userPreferences.deviceData
    }

    /**
     * This method creates different RecyclerView.ViewHolder objects based on the item view type.
     *
     * @param parent   ViewGroup container for the item
     * @param viewType type of view to be inflated
     * @return ViewHolder object
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        // Inflate the recycler view item layout
        val view = layoutInflater.inflate(R.layout.row_tag, parent, false)
        // Return a new holder instance
        return TagHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * This method calls bind() to update the TagHolder contents with the
     * item at the given position.
     *
     * @param holder   TagHolder instance
     * @param position position to query for item
     */
    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class TagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<AppCompatButton>(R.id.tvSelection).setOnClickListener {
                itemClicked = true
                // This flips the flag on the shared item, so getSelectedUsers() sees the change
                // too.
                data[adapterPosition].isTagged = !data[adapterPosition].isTagged
                if (!data[adapterPosition].isTagged) {
                    // Removes only the first HashTag whose text equals the id. The break also ends
                    // the loop right after remove(), because iterating on after changing the list
                    // would throw ConcurrentModificationException.
                    for (tag in listOverallUsers) {
                        if (tag.toString() == data[adapterPosition].userID.toString()) {
                            listOverallUsers.remove(tag)
                            break
                        }
                    }
                } else {
                    listOverallUsers.add(HashTag(data[adapterPosition].userID.toString()))
                }
                // Rebinds every row so the button text and selected state follow the new flag.
                notifyDataSetChanged()
            }
        }

        /**
         * This method binds the data in the item at {position} to object views of this TagHolder object
         *
         * @param item data for binding inside the item views of this TagHolder object
         */
        fun bind(item: Users) {
            with(itemView) {
                findViewById<TextView>(R.id.tvProfileName).text = item.displayName
                GlideApp.with(context).load(item.profilePhoto).apply(getCircularDarkRequestOptions()).into(findViewById<ImageView>(R.id.ivProfile))
                // Hides the button on the signed-in user's own row, so the user cannot tag
                // themself.
                findViewById<AppCompatButton>(R.id.tvSelection).visibility = if (item.userID == deviceData?.userID) View.GONE else View.VISIBLE
                // Selected state is the inverse of isTagged: untagged rows show the selected look
                // beside the "tag" label.
                findViewById<AppCompatButton>(R.id.tvSelection).isSelected = !item.isTagged
                findViewById<AppCompatButton>(R.id.tvSelection).text = if (item.isTagged) context.getString(R.string.untag) else context.getString(R.string.tag)
                // Only before any tap: rows that arrive already tagged are added to
                // listOverallUsers as they are bound.
                if (!itemClicked && item.isTagged) {
                    if (!listOverallUsers.isNullOrEmpty()) {
                        listLocalOverallUsers.clear()
                        if (listOverallUsers.none { it.toString() == item.userID.toString() }) {
                            listLocalOverallUsers.add(HashTag(item.userID.toString()))
                        }
                        listOverallUsers.addAll(listLocalOverallUsers)
                    } else
                        listOverallUsers.add(HashTag(item.userID.toString()))
                }
                setOnClickListener {
                }
            }
        }
    }

    /**
     * In order to get the selected users from this method
     * This method returns a list of {@link HashTag} of the {@Value data} object which are selected
     *
     * @return List<@Value data with { @Value isTagged == true }>
     */
    val selectedUsers: List<HashTag> get() {
        // Built only from data. Ids held in listOverallUsers but not in data are left out.
        val listFilteredUsers = ArrayList<HashTag>()
        for (user in this.data) {
            if (user.isTagged) {
                listFilteredUsers.add(HashTag(user.userID.toString()))
            }
        }
        return listFilteredUsers
    }

    /**
     * This method returns a list of {@link HashTag}
     * This method can return any number of users selected, even if they are not currently in {@link TagsListAdapter#data}
     *
     * @return List<HashTag>    A list of all the selected Users
     */
    val selectedOverallUsers get() = this.listOverallUsers
}
