package com.jalnoto.bsochill.views.fragments

import android.view.View

import com.jalnoto.bsochill.R

/**
 * Shown over the current screen when the server answers 6002: this app version must be updated.
 */
class UpdateRequired : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_update_required

    override fun bindViews(view: View) {}

    override fun init() {}
}
