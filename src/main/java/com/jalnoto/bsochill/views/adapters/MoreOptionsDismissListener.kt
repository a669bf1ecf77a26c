/*
 * Resumes the row's player when the popup closes, unless sureResume was cleared, as the delete
 * option does before its dialog.
 */
package com.jalnoto.bsochill.views.adapters

import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

internal class MoreOptionsDismissListener(private val holder: FeedsListAdapter.FeedsHolder, private val sureResume: Ref.BooleanRef) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        if (sureResume.element)
            holder.adapter.resumePlayer(holder.mPosition)
    }
}
