/*
 * Dialog that collects a post link. newInstance puts an optional preset link into the arguments,
 * and init fills the field with it and wires the toolbar's close action. On a button press the
 * trimmed text is checked against Android's web URL pattern. A match is passed to the addedLink
 * callback and closes the dialog; anything else shows a toast. The overrides at the end give the
 * base class its layout and style flags.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Patterns
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.views.viewInterfaces.GetAddedLink
import kotlinx.android.synthetic.main.dialog_fragment_add_link.*

class AddLinkDialogFragment: BaseDialogFragment() {
    // Set by the caller. If it is null, a valid link still closes the dialog, but the link goes
    // nowhere.
    var addedLink: GetAddedLink? = null

    companion object {
        fun newInstance(link: String): AddLinkDialogFragment {
            val fragment = AddLinkDialogFragment()
            val bundle = Bundle()
            bundle.putString("link", link)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun init() {
        // A missing or blank argument sets null, which leaves the field empty.
        etLink.setText(if (!arguments?.getString("link").isNullOrBlank()) arguments?.getString("link") else null)
        setToolBar()
    }

    override fun bindViews(view: View) {
        btnLink.setOnClickListener {
            val url = Patterns.WEB_URL
            // The whole trimmed text must match the pattern. Text such as "hello world" fails, so
            // the toast shows and the dialog stays open.
            if(url.matcher(etLink.text.toString().trim()).matches()) {
                addedLink?.onAddedLink(etLink.text.toString().trim())
                dismiss()
            } else
                showToast(getString(R.string.enter_valid_post_link),context)
        }
    }

    private fun setToolBar(){
        tvTbTitle.text = getString(R.string.add_link)
        (toolbar as Toolbar).setNavigationOnClickListener { dismiss() }
    }

    override fun getLayoutId(): Int = R.layout.dialog_fragment_add_link
    override fun isFullScreenDialog() = false
    override fun isBottomGravity() = false
    override fun showSlide(): Boolean = false
}
