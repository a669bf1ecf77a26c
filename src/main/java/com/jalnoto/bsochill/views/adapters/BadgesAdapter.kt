/*
 * Lists badges in a RecyclerView, with each row showing the badge name, an image resource and a
 * background drawable chosen by row position. Rows are inflated from row_badges once per holder
 * and refilled on every bind.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.BadgesModel

import kotlinx.android.synthetic.main.row_badges.view.*

class BadgesAdapter(
	var mContext: Context,
	var badgesList: List<BadgesModel>
) : RecyclerView.Adapter<BadgesAdapter.MyViewHolder>() {
	
	// One inflater is built from the constructor context and reused for every row.
	private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
		MyViewHolder(layoutInflater.inflate(R.layout.row_badges, parent, false))
	
	// badgesList is a public var. Assigning a new list changes the count, but rows already on
	// screen stay as they are until the adapter is notified.
	override fun getItemCount() = badgesList.size
	
	override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
		holder.bind(badgesList[position])
	}
	
	inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		fun bind(demoBadges: BadgesModel) {
			with(itemView) {
				tvText.text = demoBadges.name
				// The icon is read from badgesList at the holder's adapterPosition, not from the
				// demoBadges argument.
				ivIcon.setImageResource(badgesList[adapterPosition].image)
				// First badge gets the green background, the rest yellow
				if (adapterPosition == 0)
					// Both branches set a background, so a recycled holder that once showed row 0
					// turns yellow again when it is rebound elsewhere.
					ivRowBackground.setImageResource(R.drawable.drawable_green)
				else ivRowBackground.setImageResource(R.drawable.drawable_yellow)
			}
		}
	}
}
