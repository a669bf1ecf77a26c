package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.UploadObject
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.squareDarkRequestOptions

/**
 * Adapter class for populating the list of selected files
 * Files are arranged in a {@link RecyclerView}
 *
 */
class UploadViewAdapter(context: Context, private val data: List<UploadObject>) : RecyclerView.Adapter<UploadViewAdapter.UploadHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * This method creates different RecyclerView.ViewHolder objects based on the item view type.
     *
     * @param parent   ViewGroup container for the item
     * @param viewType type of view to be inflated
     * @return ViewHolder object
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadHolder {
        // Inflate the recycler view item layout
        val view = layoutInflater.inflate(R.layout.row_upload, parent, false)
        // Return a new holder instance
        return UploadHolder(view)
    }

    /**
     * One row per selected file. An empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * This method calls bind() to update the UploadHolder contents with the
     * item at the given position.
     *
     * @param holder   UploadHolder instance
     * @param position position to query for item
     */
    override fun onBindViewHolder(holder: UploadHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class UploadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This method binds the data in the item at {position} to object views of this UploadHolder object
         *
         * @param item data for binding inside the item views of this UploadHolder object
         */
        fun bind(item: UploadObject) {
            with(itemView) {
                // Every bind loads into the same ImageView, so a recycled row replaces the
                // previous file's image with item.path, styled by the shared square dark options.
                GlideApp.with(context).load(item.path).apply(squareDarkRequestOptions).into(findViewById<ImageView>(R.id.ivUpload))
                // Setting a listener, even an empty one, makes the row clickable, so taps on it
                // are consumed here.
                setOnClickListener {}
            }
        }
    }
}
