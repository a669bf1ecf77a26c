/*
 * Subclasses BaseChatActivity and supplies each hook the base class asks for: the status bar mode,
 * the layout id, handling of a returned File, data setup, pull-down refresh and the RecyclerView
 * adapter.
 */
package com.jalnoto.bsochill.views.activities

import android.support.v7.widget.RecyclerView
import java.io.File

class ChatActivity : BaseChatActivity() {
    override fun isStatusBarTransparent(): Boolean = TODO("not implemented")

    override fun getLayoutId(): Int = TODO("not implemented")

    override fun onTaskResponse(file: File?) {
        TODO("not implemented")
    }

    override fun setData() {
        TODO("not implemented")
    }

    override fun pullDownToRefresh() {
        TODO("not implemented")
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        TODO("not implemented")
    }
}
