/*
 * Shows a web page in a WebView. newInstance stores the URL in the arguments bundle under
 * "pageUrl", and bindViews reads it back, turns on JavaScript, loads the page and then sets up the
 * toolbar.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.support.v7.widget.Toolbar
import com.jalnoto.bsochill.R

class InfoFragment : BaseFragment() {

    private var pageUrl: String? = null
    private var pageTitle: String? = null

    override fun getLayoutId() = R.layout.fragment_info

    override fun init() {

    }

    override fun bindViews(view: View) {

        // Arguments are null when the fragment was not created through newInstance, and pageUrl
        // then stays null.
        arguments?.let {
            pageUrl = it.getString("pageUrl")
        }

        requireView().findViewById<WebView>(R.id.webView).settings?.javaScriptEnabled = true

        requireView().findViewById<WebView>(R.id.webView).loadUrl(pageUrl)

        setToolbar()

    }

    private fun setToolbar() {

        requireView().findViewById<TextView>(R.id.tvTbTitle).text = pageTitle
        // The navigation icon pops the top of the back stack at once, which returns to the
        // previous screen.
        requireView().findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }

    }

    companion object {
        fun newInstance(pageUrl: String): InfoFragment {
            val fragment = InfoFragment()
            val bundle = Bundle()
            bundle.putString("pageUrl", pageUrl)
            fragment.arguments = bundle
            return fragment
        }
    }


}
