/*
 * Shows a horizontal row of posts in one of two card styles chosen by type, plus one trailing card
 * after them. Any tap sends the whole list and a start position to PostDetailsActivity through
 * startActivityForResult with request code 13. The context must be a HomeActivity, because the
 * click handlers cast it to one.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.viewInterfaces.UpdateHome
import kotlinx.android.synthetic.main.row_explore.view.*
import kotlinx.android.synthetic.main.row_for_you.view.*
import kotlinx.android.synthetic.main.row_home_empty.view.*
import java.util.ArrayList

/**
 * Home adapter for a horizontal post list, followed by a trailing item that opens the list in details.
 */
class HomeTopListAdapter(val mContext: Context, val data: ArrayList<Post>,var type : Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private var layoutInflater = LayoutInflater.from(mContext)

    var updateHomeFeeds : UpdateHome? = null


    /**
     * A view type of 16 inflates the smaller row_for_you card and 20 inflates the trailing card.
     * Every other value, including type 1, falls through to row_explore.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 16) {
            val view = layoutInflater.inflate(R.layout.row_for_you, parent, false)
            holder = ForYouHolder(view)
        } else if(viewType == 20){
            holder = EmptyHolder(layoutInflater.inflate(R.layout.row_home_empty, parent, false))
        }else{
            val view = layoutInflater.inflate(R.layout.row_explore, parent, false)
            holder = ExploreHolder(view)
        }
        return holder
    }

    /**
     * An empty list yields 0 rows, so no trailing card appears. Otherwise one extra row is added,
     * so 3 posts give 4 rows.
     */
    override fun getItemCount(): Int {
        return if(data.isEmpty()){
            data.size
        }else{
            data.size +1
        }
    }


    /**
     * Rows are dispatched by the same view type that created the holder, so each cast matches.
     * Only data rows index into data; the trailing row at data.size never does.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(getItemViewType(position) == 16){
            (holder as ForYouHolder).bind(data[position])
        }else if(getItemViewType(position) == 20){
            (holder as EmptyHolder).bind()
        } else{
            (holder as ExploreHolder).bind(data[position])
        }
    }

    /**
     * Every position before data.size shares the adapter's type, and only the slot just past the
     * last post returns 20. With 3 posts, positions 0 to 2 return type and position 3 returns 20.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position != data.size) {
            type
        }else{
            20
        }
    }

    /**
     * Opens PostDetailsActivity with the post list at the given position.
     */
    fun openPostDetailsFragment(position: Int){
        // Both the trailing card and the post cards send the same bundle shape. It holds the full
        // post list, a start index and the type, with refreshBack added only when type is 1.
        val activity = mContext as HomeActivity
        val i = Intent(mContext, PostDetailsActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelableArrayList("postList", data)
        bundle.putInt("position", position)
        bundle.putInt("type", type)
        if(type == 1){
            bundle.putBoolean("refreshBack", true)
        }
        i.putExtra("dataBundle", bundle)
        activity.startActivityForResult(i, 13)
    }


    /**
     * Holder for a "for you" post card.
     */
    inner class ForYouHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Post){

            // Each card is screenWidth*2/7 wide, which is 308 px on a 1080 px screen, and
            // dimen_160 tall.
            itemView.cardView.layoutParams = FrameLayout.LayoutParams(screenWidth * 2 / 7, mContext.resources.getDimensionPixelSize(R.dimen.dimen_160))

            GlideApp.with(mContext)
                    .load(item.postPreviewImage)
                    .apply(squareDarkRequestOptions.centerCrop())
                    .into(itemView.ivMain)

            GlideApp.with(mContext)
                    .load(item.profilePhoto)
                    .apply(getCircularDarkRequestOptions())
                    .into(itemView.img_user)
            itemView.tv_name.text = item.displayName

            itemView.setOnClickListener {
                openPostDetailsFragment(adapterPosition)
            }
        }
    }

    inner class EmptyHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        fun bind(){
            // The trailing card copies the size of the cards beside it. For type 1 that is the
            // explore size, screenWidth*3/8 by dimen_200. For any other type it is the for-you
            // size, screenWidth*2/7 by dimen_160.
            itemView.cardEmpty.layoutParams = FrameLayout.LayoutParams(if(type != 1){screenWidth * 2/7}else{screenWidth*3/8}, mContext.resources.getDimensionPixelSize(if(type != 1){R.dimen.dimen_160}else{R.dimen.dimen_200}))
            itemView.setOnClickListener {
                val activity = mContext as HomeActivity
                val i = Intent(mContext, PostDetailsActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelableArrayList("postList", data)
                // The trailing card has no post of its own, so details open at the last post's
                // index. With 3 posts that index is 2.
                bundle.putInt("position", data.lastIndex)
                bundle.putInt("type", type)
                if(type == 1){
                    bundle.putBoolean("refreshBack", true)
                }
                i.putExtra("dataBundle", bundle)
                activity.startActivityForResult(i, 13)
            }
        }
    }

    inner class ExploreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Post) {
            // Explore cards are screenWidth*3/8 wide, which is 405 px on a 1080 px screen, and
            // dimen_200 tall.
            itemView.cvExplore.layoutParams = FrameLayout.LayoutParams(screenWidth * 3 / 8, mContext.resources.getDimensionPixelSize(R.dimen.dimen_200))

            GlideApp.with(mContext)
                    .load(item.postPreviewImage)
                    .apply(squareDarkRequestOptions.centerCrop())
                    .into(itemView.ivExploreBack)

            GlideApp.with(mContext)
                    .load(item.profilePhoto)
                    .apply(getCircularDarkRequestOptions())
                    .into(itemView.ivExploreUser)

            itemView.tvExplore.text = item.displayName
            itemView.setOnClickListener {
                openPostDetailsFragment(adapterPosition)
            }

        }
    }

}
