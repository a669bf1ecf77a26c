/*
 * Text watcher for the comment box that recolours its right-hand send icon on every text change:
 * accent colour when there is text, grey when empty. Each change loads the icon, wraps it for
 * tinting, tints it and sets it as the EditText's right compound drawable, which
 * CommentSendTouchListener reads to find its send area.
 */
package com.jalnoto.bsochill.views.adapters

import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.content.res.AppCompatResources
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.jalnoto.bsochill.R

class CommentTextWatcher(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : TextWatcher
{
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
    {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {
        if (s.toString().isNotEmpty())
        {
            val drawable: Drawable? = AppCompatResources.getDrawable(
                    feedsHolder.adapter.mContext, R.drawable.ic_send_message)
            val wrappedDrawable = drawable?.let { DrawableCompat.wrap(it) }
            // setTint needs a non-null drawable, so a resource that fails to load raises an
            // exception here.
            DrawableCompat.setTint(wrappedDrawable!!, feedsHolder.adapter
                    .mContext.resources.getColor(R.color.colorAccent))
            // Intrinsic bounds give the drawable its width, which the send touch listener uses to
            // size the tap strip.
            feedsHolder.itemView.findViewById<EditText>(R.id.edtAddComment)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedDrawable, null)
        }
        else
        {
            // Empty text gets the same icon tinted grey; the send listener still finds a drawable
            // but refuses empty text.
            val drawable: Drawable? = AppCompatResources.getDrawable(
                    feedsHolder.adapter.mContext, R.drawable.ic_send_message)
            val wrappedDrawable = drawable?.let { DrawableCompat.wrap(it) }
            DrawableCompat.setTint(wrappedDrawable!!, feedsHolder.adapter
                    .mContext.resources.getColor(R.color.quantum_grey400))
            feedsHolder.itemView.findViewById<EditText>(R.id.edtAddComment)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedDrawable, null)
        }
    }
}
