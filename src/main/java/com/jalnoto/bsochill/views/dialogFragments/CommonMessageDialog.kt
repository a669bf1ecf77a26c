/*
 * Plain centred message box showing a title and a message, with one button that closes it.
 * newInstance stores both strings in the arguments, and init copies them into the text views.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R

class CommonMessageDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(title: String, message: String) : CommonMessageDialog {
            val dialogFragment = CommonMessageDialog()
            val args = Bundle()

            args.putString("title", title)
            args.putString("message", message)

            dialogFragment.arguments = args

            return dialogFragment
        }
    }

    override fun showSlide(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_common_message
    }

    override fun isBottomGravity(): Boolean {
        return false
    }

    override fun isFullScreenDialog(): Boolean {
        return false
    }

    override fun init() {
        // When made without newInstance, the arguments are null and the layout's own text stays.
        arguments?.let {
            requireView().findViewById<TextView>(R.id.tvTitle).text = it.getString("title")
            requireView().findViewById<TextView>(R.id.tvMessage).text = it.getString("message")
        }
    }

    override fun bindViews(view: View) {

        requireView().findViewById<AppCompatButton>(R.id.btnAction).setOnClickListener {
            dismiss()
        }
    }
}
