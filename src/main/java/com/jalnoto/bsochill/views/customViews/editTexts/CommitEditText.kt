package com.jalnoto.bsochill.views.customViews.editTexts

import android.content.Context
import android.support.v13.view.inputmethod.EditorInfoCompat
import android.support.v13.view.inputmethod.InputConnectionCompat
import android.support.v13.view.inputmethod.InputContentInfoCompat
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

/**
 * An EditText that tells the keyboard it takes images and GIFs, and hands each one the keyboard
 * commits to commitListener.
 */
class CommitEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    var commitListener: ((InputContentInfoCompat) -> Unit)? = null

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        EditorInfoCompat.setContentMimeTypes(outAttrs, arrayOf("image/png", "image/gif", "image/jpeg"))
        return InputConnectionCompat.createWrapper(connection, outAttrs) { info, flags, _ ->
            // Without a listener the content is refused, so the keyboard may offer it another way.
            val listener = commitListener ?: return@createWrapper false
            if (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                try {
                    info.requestPermission()
                } catch (e: Exception) {
                    return@createWrapper false
                }
            }
            listener(info)
            true
        }
    }
}
