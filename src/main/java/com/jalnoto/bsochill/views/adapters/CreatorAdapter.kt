/*
 * Binds each CreatorModel to a RecyclerView row, showing its name as text and its image resource
 * in an ImageView; the list is only read, never changed here.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.CreatorModel

class CreatorAdapter(var mContext: Context, var badgesList: List<CreatorModel>) :
    RecyclerView.Adapter<CreatorAdapter.MyViewHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    inner class MyViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // The text comes from demoBadges, but the drawable is read from badgesList at
        // adapterPosition, and image must be a drawable resource ID for setImageResource.
        fun bind(demoBadges: CreatorModel) {
            itemView.findViewById<TextView>(R.id.tvMedalNumber).text = demoBadges.name
            itemView.findViewById<ImageView>(R.id.ivMedal)
                .setImageResource(badgesList[adapterPosition].image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = layoutInflater.inflate(R.layout.row_creator, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return badgesList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(badgesList[position])
    }

}
