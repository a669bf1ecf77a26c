package com.jalnoto.bsochill.chat.qb.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.quickblox.chat.model.QBAttachment
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.QBProgressCallback
import com.quickblox.core.exception.QBResponseException
import java.io.File

/**
 * Previews of the images picked for the open chat. Each image is uploaded as it is added; its
 * spinner shows until the upload gives its attachment. An upload that fails is reported and its
 * preview dropped.
 */
class AttachmentPreviewAdapter(
        private val context: Context,
        private val countChangedListener: OnAttachmentCountChangedListener,
        private val uploadErrorListener: OnAttachmentUploadErrorListener
) : BaseAdapter() {

    interface OnAttachmentCountChangedListener {
        fun onAttachmentCountChanged(count: Int)
    }

    interface OnAttachmentUploadErrorListener {
        fun onAttachmentUploadError(e: QBResponseException)
    }

    private class Item(val file: File) {
        var attachment: QBAttachment? = null
    }

    private val items = ArrayList<Item>()

    /** The attachments uploaded so far, in the order their images were added. */
    val uploadedAttachments: Collection<QBAttachment>
        get() = items.mapNotNull { it.attachment }

    fun add(file: File) {
        val item = Item(file)
        items.add(item)
        onItemsChanged()
        ApplicationGlobal.getInstance().getQBHelper().loadFileAsAttachment(file, object : QBEntityCallback<QBAttachment> {
            override fun onSuccess(attachment: QBAttachment, params: Bundle?) {
                item.attachment = attachment
                notifyDataSetChanged()
            }

            override fun onError(e: QBResponseException) {
                uploadErrorListener.onAttachmentUploadError(e)
                items.remove(item)
                onItemsChanged()
            }
        }, QBProgressCallback { /* the spinner runs until the upload ends */ })
    }

    /** Drops the preview whose upload gave this attachment (once it is sent). */
    fun remove(attachment: QBAttachment) {
        if (items.removeAll { it.attachment === attachment }) onItemsChanged()
    }

    private fun onItemsChanged() {
        notifyDataSetChanged()
        countChangedListener.onAttachmentCountChanged(items.size)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position].file
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_attachment_preview, parent, false)
        val item = items[position]
        Glide.with(context).load(item.file).into(view.findViewById<ImageView>(R.id.ivAttachmentPreview))
        view.findViewById<ProgressBar>(R.id.pbAttachmentPreview).visibility = if (item.attachment == null) View.VISIBLE else View.GONE
        return view
    }
}
