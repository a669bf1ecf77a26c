/*
 * Shows a list of attachment image URLs full screen, one page per swipe. start packs the list as a
 * JSON string extra, together with a starting position. init reads that JSON back through
 * UrlListTypeToken and puts the list in a horizontal RecyclerView with snapping. It then jumps to
 * the position if one was given. Both extras are optional, and each is applied only when present.
 */
package com.jalnoto.bsochill.chat.qb.views

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.adapters.AttachmentsAdapter
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_attachment_image.*

class AttachmentImageActivity : BaseAppCompatActivity() {

    companion object{
        @JvmStatic
        fun start(context: Context, stringArrayList: ArrayList<String>, pos:Int) {
            val intent = Intent(context,AttachmentImageActivity::class.java)
            // An intent extra cannot hold a typed List<String> directly, so the list travels as
            // one JSON string.
            intent.putExtra("extra_url", Gson().toJson(stringArrayList))
            intent.putExtra("position", pos)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_attachment_image
    }

    override fun isStatusBarTransparent(): Boolean {
        return false
    }

    lateinit var attachmentsAdapter: AttachmentsAdapter
    var attachments:List<String> = ArrayList()
    var pos:Int =-1

    override fun init() {
        img_close.setOnClickListener { finish() }
        // With PagerSnapHelper, each fling settles on exactly one item, so the horizontal list
        // acts like a pager.
        PagerSnapHelper().attachToRecyclerView(recyclerview)

        if(intent.hasExtra("extra_url")){
            val url = intent.getStringExtra("extra_url")
            // The TypeToken keeps the element type String at runtime. Without it, Gson could not
            // tell what the list holds.
            attachments = Gson().fromJson(url, UrlListTypeToken().type)

            recyclerview.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // The cast works because Gson builds an ArrayList for a List target type.
            attachmentsAdapter= AttachmentsAdapter(attachments as ArrayList<String>)
            recyclerview.adapter=attachmentsAdapter
        }
        if(intent.hasExtra("position")){
            // If no real index was passed, -1 is used as the default, and the list stays at its
            // first item.
            pos = intent.getIntExtra("position",-1)
            if(pos!=-1)
                recyclerview.scrollToPosition(pos)

        }

    }


}
