/*
 * Cancelable invite dialog: the close icon dismisses it, and the invite icon asks the host
 * activity to share, then dismisses it.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.view.View
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity

class InviteDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_invite
    }

    override fun isBottomGravity(): Boolean {
        return false
    }

    override fun isFullScreenDialog(): Boolean {
        return false
    }

    override fun showSlide(): Boolean {
        return true
    }

    override fun init() {
        dialog.setCancelable(true)
    }

    override fun bindViews(view: View) {
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
        }

        requireView().findViewById<ImageView>(R.id.ivInvite).setOnClickListener {
            (requireActivity() as BaseAppCompatActivity).shareBSoChill()
            dialog.dismiss()
        }

    }
}
