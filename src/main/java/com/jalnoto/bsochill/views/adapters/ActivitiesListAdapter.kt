/*
 * Shows a list of earning activity entries in a RecyclerView, with one row per
 * EarningActivityModel. Each holder is inflated from row_earning_activity. Binding writes the
 * amount and text into one label, then loads an icon picked from the entry's type ID through Glide
 * with the circular dark request options. Tapping an invite row calls the hosting activity's share
 * method, so the context passed in must be a BaseAppCompatActivity.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.EarningActivityModel
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity

import kotlinx.android.synthetic.main.row_earning_activity.view.*

class ActivitiesListAdapter(
    private var mContext: Context,
    private val data: List<EarningActivityModel>
) : RecyclerView.Adapter<ActivitiesListAdapter.ActivityHolder>() {
    // The inflater is built once from the constructor context and reused for every new row.
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivitiesListAdapter.ActivityHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row root's layout params are honored.
        return ActivityHolder(layoutInflater.inflate(R.layout.row_earning_activity, parent, false))
    }

    override fun getItemCount(): Int {
        // The count follows the list given at construction, and the adapter has no method that
        // replaces or edits that list.
        return data.size
    }

    override fun onBindViewHolder(holder: ActivitiesListAdapter.ActivityHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class ActivityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: EarningActivityModel) {
            with(itemView) {
                // An amount of 25 with the text "Daily check-in" shows as "25 : Daily check-in",
                // using the amount's own toString form.
                tvEarning.text = item.earningAmount.toString() + " : " + item.earningText
                GlideApp.with(context)
                    .load(
                        when (item.earningTypeID) {
                            // Several IDs share an icon: 2 and 11 load watch, 5 and 7 load like,
                            // and 6 and 8 load chat. ID 10, and any ID outside 1 to 19, falls to
                            // ic_circular_app.
                            1 -> R.drawable.ic_circular_upload
                            2 -> R.drawable.ic_circular_watch
                            3 -> R.drawable.ic_circular_person
                            4 -> R.drawable.ic_circular_invite
                            5 -> R.drawable.ic_circular_like
                            6 -> R.drawable.ic_circular_chat
                            7 -> R.drawable.ic_circular_like
                            8 -> R.drawable.ic_circular_chat
                            9 -> R.drawable.ic_circular_legendary
                            11 -> R.drawable.ic_circular_watch
                            12 -> R.drawable.ic_circular_update_profile
                            13 -> R.drawable.ic_circular_challenge
                            14 -> R.drawable.ic_circular_checkin
                            15 -> R.drawable.ic_circular_donate
                            16 -> R.drawable.ic_circular_upload_sound
                            17 -> R.drawable.ic_circular_discover
                            18 -> R.drawable.ic_circular_camera
                            19 -> R.drawable.ic_circular_following
                            else -> R.drawable.ic_circular_app
                        }
                    )
                    .apply(getCircularDarkRequestOptions())
                    .into(ivActivity)

                // Invite entries open the share flow
                setOnClickListener {
                    // The listener is attached to every row, but only type 4 acts. The cast throws
                    // ClassCastException if the adapter was built with a context that is not a
                    // BaseAppCompatActivity.
                    if (item.earningTypeID == 4) {
                        (mContext as BaseAppCompatActivity).shareBSoChill()
                    }
                }
            }
        }
    }
}
