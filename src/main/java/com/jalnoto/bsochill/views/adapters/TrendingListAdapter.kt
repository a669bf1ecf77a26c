package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.PostDetailsActivity

/**
 * Adapter class for displaying the Trending Posts
 *
 */
class TrendingListAdapter(private val mContext: Context, val data: ArrayList<Post>) : RecyclerView.Adapter<TrendingListAdapter.TrendingHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * This method creates different RecyclerView.ViewHolder objects based on the item view type
     *
     * @param parent   ViewGroup container for the item
     * @param viewType type of view to be inflated
     * @return ViewHolder object
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendingHolder {
        // Inflate the recycler view item layout
        val view = layoutInflater.inflate(R.layout.row_trending, parent, false)
        // Return a new holder instance
        return TrendingHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * This method calls bind() to update the TrendingHolder contents with the
     * item at the given position.
     *
     * @param holder   TrendingHolder instance
     * @param position position to query for item
     */
    override fun onBindViewHolder(holder: TrendingHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Opens {@link PostDetailsActivity} with {@Value data} as a parcelable list of items,
     * starting at the {@param position} of the {@Value data}
     *
     * @param position which indicates where is the item lying inside {@Value data}
     *
     */
    private fun openPostDetailsFragment(position: Int) {
        // The whole list is passed so the details screen can move between posts, starting at
        // position. The keys "postList", "position" and "type" inside the "dataBundle" extra must
        // match what PostDetailsActivity reads. Type 2 is sent as is.
        mContext.startActivity(Intent(mContext, PostDetailsActivity::class.java).also {
            val bundle = Bundle()
            // putParcelableArrayList takes an ArrayList of Parcelable, which is why data is
            // declared as ArrayList<Post>.
            bundle.putParcelableArrayList("postList", data)
            bundle.putInt("position", position)
            bundle.putInt("type", 2)
            it.putExtra("dataBundle", bundle)
        })
    }

    inner class TrendingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This method binds the data in the item at {position} to object views of this TrendingHolder object
         *
         * @param item data for binding inside the item views of this TrendingHolder object
         */
        fun bind(item: Post) {
            with(itemView) {
                // fitCenter is added on top of the shared square dark options, so the whole
                // preview stays visible inside the square.
                GlideApp.with(context)
                        .load(item.postPreviewImage)
                        .apply(squareDarkRequestOptions.fitCenter())
                        .into(findViewById<ImageView>(R.id.ivMain))

                // The video badge shows only when the post has exactly one story item and that
                // item's storyItemTypeID is 2. Posts with several items never show it.
                findViewById<ImageView>(R.id.ivVideo).visibility = if (item.storyContents.size == 1 && item.storyContents[0].storyItemTypeID == 2) View.VISIBLE else View.GONE

                setOnClickListener {
                    // The index is looked up when the row is clicked, not when it is bound.
                    // indexOf returns the first post equal to item, or -1 if it is no longer in
                    // data.
                    openPostDetailsFragment(data.indexOf(item))
                }
            }
        }
    }
}
