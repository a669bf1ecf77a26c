/*
 * Dispatches a choice from a post's more-options popup by its action code: 1 toggles comments, 2
 * stars, 3 reports, 4 asks before deleting, 5 toggles pinning. The delete path clears sureResume,
 * a flag the caller keeps, so a dismiss listener reading it such as MoreOptionsDismissListener
 * does not resume the player; the confirmation dialog resumes it instead when it closes, whether
 * by YES or NO.
 */
package com.jalnoto.bsochill.views.adapters

import android.support.v7.app.AlertDialog
import android.support.v7.widget.ListPopupWindow
import android.view.View
import android.widget.AdapterView
import com.jalnoto.bsochill.models.appModels.MoreOptions
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import kotlin.jvm.internal.Ref

internal class MoreOptionsClickListener(private val holder: FeedsListAdapter.FeedsHolder,
                                        private val optionList: List<MoreOptions>,
                                        private val sureResume: Ref.BooleanRef,
                                        private val currentPost: Post,
                                        private val listPopWindow: ListPopupWindow) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Codes outside 1 to 5 only close the popup.
        when (optionList[position].action) {
            1 -> holder.changeCommenting(!currentPost.isCommentsOn)
            2 -> holder.changeStarring(!currentPost.isStarsOn)
            3 -> holder.reportPost()
            4 -> {
                sureResume.element = false
                val alertDialog = AlertDialog.Builder(holder.adapter.mContext)
                        .setMessage("Are you sure want to Delete this post?")
                        .setNegativeButton("NO", null)
                        .setPositiveButton("YES") { di, _ ->
                            di.dismiss()
                            holder.deletePost()
                        }.setOnDismissListener {
                            holder.adapter.resumePlayer(holder.mPosition)
                        }.create()
                alertDialog.show()
            }
            5 -> holder.changePinning(!currentPost.isPinned)
        }
        // Closing the popup runs its dismiss listener, which sees sureResume already cleared on
        // the delete path.
        listPopWindow.dismiss()
    }
}
