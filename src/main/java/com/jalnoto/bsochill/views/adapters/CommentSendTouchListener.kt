/*
 * Touch listener on the comment box that treats a finger lift over the right-hand compound
 * drawable as a send tap and passes non-empty text to the holder's postComment.
 */
package com.jalnoto.bsochill.views.adapters

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.jalnoto.bsochill.R

class CommentSendTouchListener(private val feedsHolder: FeedsListAdapter.FeedsHolder,
                               private val itemView: View)
    : View.OnTouchListener
{
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Index 2 of compoundDrawables is the right drawable; without one there is no send
            // area and the touch is left to the view.
            if (itemView.findViewById<EditText>(R.id
                            .edtAddComment).compoundDrawables[2] != null)
            {
                // The hit area is a strip as wide as the drawable's bounds, measured back from the
                // EditText's right edge; e.g. right 1000 and width 48 accepts rawX from 952
                // upward.
                if (event.rawX >= itemView.findViewById<EditText>(R.id
                                .edtAddComment)
                                .right - itemView.findViewById<EditText>(R.id
                                .edtAddComment).compoundDrawables[2]
                                .bounds.width())
                {
                    // Empty text falls through to return false, so nothing is posted.
                    if (!TextUtils.isEmpty(
                                    itemView.findViewById<EditText>(R.id
                                            .edtAddComment).text.toString()))
                    {
                        feedsHolder.postComment(itemView.findViewById<EditText>(R.id
                                .edtAddComment).text.toString())
                        return true // consume.
                    }
                }
            }
        }
        // Returning false lets the EditText handle focus, cursor and typing as usual.
        return false
    }
}
