/*
 * Shows Game items in a RecyclerView, one row_game_list row per list entry. GameHolder sizes and
 * loads each image, and on tap opens PostDetailsActivity with the tapped game's details.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Game
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import kotlinx.android.synthetic.main.row_game_list.view.*

/**
 * Adapter showing games in a grid.
 */
class GameGridAdapter(val mContext: Context, private val data : List<Game>) : RecyclerView.Adapter<GameGridAdapter.GameHolder>(){

    private var layoutInflater = LayoutInflater.from(mContext)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHolder
    {
        val view = layoutInflater.inflate(R.layout.row_game_list,parent,false)
        return GameHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: GameHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class  GameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Bind the data in Grid.
         */
        fun bind(item: Game){

            // Width fills the parent and height is screenWidth/2, so on a 1080 px wide screen
            // every image is 540 px tall.
            itemView.ivGame.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, screenWidth/2)
            // Glide decodes at screenWidth/3 by screenWidth/2 (360 by 540 on that screen) and
            // center-crops into ivGame.
            GlideApp.with(itemView.context)
                    .load(item.gameImage)
                    .override(screenWidth/3,screenWidth/2)
                    .apply(squareDarkRequestOptions.centerCrop())
                    .into(itemView.ivGame)

            itemView.setOnClickListener {
                val activity = mContext
                val i = Intent(mContext, PostDetailsActivity::class.java)
                val bundle = Bundle()
                // adapterPosition is read when the tap happens, so it reflects where the row sits
                // then rather than when it was bound.
                bundle.putInt("position", adapterPosition)

                bundle.putInt("type", 17)
                bundle.putInt("gameId", item.gameID)
                i.putExtra("handleCallBacks", true)
                i.putExtra("dataBundle", bundle)
                activity.startActivity(i)
            }
        }
    }
}
