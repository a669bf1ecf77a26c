/*
 * Shows a leaderboard in which positions 0 to 2 render an empty placeholder row and every later
 * position renders a ranked user row. getItemViewType picks the row kind from the position alone,
 * and onBindViewHolder fills a BoardHolder from the item at that same index, so data items 0 to 2
 * are never drawn here. Tapping a user row opens that user's profile.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.LeaderBoardModel
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.ProfileFragment

/**
 * mContext must be a BaseAppCompatActivity, because row clicks cast it to reach its fragment
 * manager.
 */
class LeaderBoardAdapter(val mContext: Context,private val data: List<LeaderBoardModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) EmptyHolder(layoutInflater.inflate(R.layout.row_empty, parent, false)) else BoardHolder(layoutInflater.inflate(R.layout.row_leader_board, parent, false))
    }

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // The empty listener makes the placeholder row take taps without doing anything.
            itemView.setOnClickListener{}
        }
    }

    inner class BoardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: LeaderBoardModel) {
            itemView.findViewById<TextView>(R.id.tvLocation).apply {
                text = item.location
                // A null or empty location hides the view so that no blank line is left.
                visibility = if (TextUtils.isEmpty(item.location)) View.GONE else View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tvName).text = item.displayName
            // Points are shown in millions to one decimal, for example 3400000 becomes "3.4 M".
            // The default locale decides the decimal separator.
            itemView.findViewById<TextView>(R.id.tvPoints).text = String.format("%.1f", item.points / 1000000.0) + " M"

            GlideApp.with(itemView.context).load(item.profilePhoto).apply(getCircularDarkRequestOptions()).into(itemView.findViewById<ImageView>(R.id.ivProfile))
            // The rank comes from the adapter position, not from the model, so position 3 shows "
            // 4".
            itemView.findViewById<TextView>(R.id.tvPosition).text = " ${adapterPosition + 1}"

            itemView.setOnClickListener {
                (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(ProfileFragment.newInstance(item.userID), "leaderBoard profile Details", R.id.flContainer)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0)
            (holder as EmptyHolder).bind()
        else
            (holder as BoardHolder).bind(data[position])
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0, 1 and 2 get type 0 (empty row), and every position from 3 on gets type 1.
        return if (position > 2) 1 else 0
    }
}
