/*
 * Two-choice dialog for entering a challenge. It reuses the upload-option layout, retitles it and
 * removes the toolbar icon. A paid or free entry tap tells the listener, then closes the dialog.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.views.viewInterfaces.ChallengeOptionListener

class EnterChallengeDialogFragment : BaseDialogFragment() {

    /**
     * Set by the host; if null, taps only close the dialog.
     */
    var challengeOptionClick: ChallengeOptionListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_upload_option
    }

    override fun isBottomGravity(): Boolean {
        return false
    }

    override fun isFullScreenDialog(): Boolean {
        return false
    }

    override fun showSlide(): Boolean {
        return false
    }

    override fun init() {
        // Moves the window to the bottom itself, even though isBottomGravity reports false.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.enter_challenge)
        requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
    }

    override fun bindViews(view: View) {
        requireView().findViewById<TextView>(R.id.tvPaidEntry).setOnClickListener {
            challengeOptionClick?.onPaidEntryClick()
            dialog.dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvFreeEntry).setOnClickListener {
            // The free-entry choice is reported as watching an ad.
            challengeOptionClick?.onWatchAddClick()
            dialog.dismiss()
        }
    }
}
