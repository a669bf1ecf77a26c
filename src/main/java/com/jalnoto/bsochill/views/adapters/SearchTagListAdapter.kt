/*
 * Shows hashtag search results as rows with an image, tag name and post count, and opens the tag's
 * post list when a row is tapped. Rows are bound from the given list, and the context is cast to
 * BaseAppCompatActivity to reach its fragment manager, so it must be one.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.HashTags
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.HashTagPostListFragment
import com.jalnoto.bsochill.views.viewInterfaces.ClearSearchFocus
import kotlinx.android.synthetic.main.row_search_hash_tags.view.*

class SearchTagListAdapter(
    private val mContext: Context,
    private val data: List<HashTags>) :
    RecyclerView.Adapter<SearchTagListAdapter.HashTagHolder>() {


    // Optional listener told to drop search focus before navigating; when it is null, navigation
    // still happens.
    var clearFocusInterface: ClearSearchFocus? = null
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)


    inner class HashTagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(item: HashTags) {
            with(itemView) {
                GlideApp.with(context).load(item.hashtagImage)
                    .apply(getCircularDarkRequestOptions()).into(itemView.ivProfile)

                tvProfileName.text = item.hashtag
                tvSelection.isSelected = item.isActive
                tvSelection.text = context.getString(
                    if (item.isActive) R.string.active
                    else R.string.in_active
                )
                // The status button is always hidden in this list, whatever isActive holds.
                tvSelection.visibility = View.GONE
                // Builds the label by appending text to the count, so 12 becomes "12 posts".
                tvProfileDescription.text = item.postCount.toString() + " posts"

                // The listener is set again on every bind and captures this item, so a recycled
                // row opens the tag it now shows rather than an earlier one.
                itemView.setOnClickListener {
                    if (clearFocusInterface != null) clearFocusInterface?.removeFocus()
                    val fragmentManager =
                        (mContext as BaseAppCompatActivity).supportFragmentManager
                    val postsFragment =
                        HashTagPostListFragment.newInstance(item)

                    // The back-stack entry is named with the hash_tags string resource, and the
                    // fragment goes into flContainer.
                    fragmentManager.addSlidingFragmentBackStack(
                        postsFragment, mContext.getString(R.string.hash_tags),
                        R.id.flContainer
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashTagHolder {
        return HashTagHolder(
            layoutInflater.inflate(
                R.layout.row_search_hash_tags,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: HashTagHolder, position: Int) {
        holder.bind(data[position])
    }
}
