/*
 * Writes a larger comment count into a feed row's data and its text view, then posts a sticky
 * GetLikeResponse carrying that row's post when the adapter's getPostLiked is set.
 */
package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.appModels.GetLikeResponse
import com.jalnoto.bsochill.utils.convertNumberToWords
import com.jalnoto.bsochill.views.viewInterfaces.UpdateComment

import org.greenrobot.eventbus.EventBus

class FeedsHolderUpdateCommentsListener(private val holder: FeedsListAdapter.FeedsHolder) :
        UpdateComment {
    override fun updateCount(count: Int) {
        // Only increases are applied: with 5 stored, a count of 7 is written and shown, while a
        // count of 5 or 3 is ignored.
        if (holder.adapter.data[holder.adapterPosition].comments
                != count && count > holder.adapter.data[holder.adapterPosition].comments) {
            holder.adapter.data[holder.adapterPosition].comments = count
            holder.tvComments.text = convertNumberToWords(count)

            if (holder.adapter.getPostLiked) {
                EventBus.getDefault().postSticky(
                        GetLikeResponse(holder.adapterPosition, false, false, true,
                        false, holder.adapter.data[holder.adapterPosition]))
            }
        }
    }
}
