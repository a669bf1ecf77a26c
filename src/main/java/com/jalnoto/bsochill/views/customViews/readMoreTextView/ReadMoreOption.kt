/*
 * Puts a text into a TextView whole, or as a prefix plus a tappable label when the text is longer
 * than textLength. The two label spans call showShort and showLong on each other, so each tap
 * rebuilds the view's text from the original full text. addReadMoreTo is the entry point and
 * installs LinkMovementMethod, which the labels need to take taps.
 */
package com.jalnoto.bsochill.views.customViews.readMoreTextView

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Shortens a long text to its first textLength characters followed by "... read more"; tapping
 * that shows the whole text followed by " less", which shortens it again.
 */
class ReadMoreOption private constructor(private val textLength: Int) {

    class Builder(context: Context) {
        /**
         * Used when textLength is never called.
         */
        private var textLength = 100

        /**
         * The length counts characters (type 2, the one kind callers ask for).
         */
        fun textLength(length: Int, textLengthType: Int): Builder {
            // textLengthType is not read. A negative length makes subSequence throw for any
            // non-null text.
            textLength = length
            return this
        }

        fun build() = ReadMoreOption(textLength)
    }

    fun addReadMoreTo(textView: TextView, text: CharSequence?) {
        // Example: with textLength 100, a 100-character text is shown as is, and a 101-character
        // one becomes its first 100 characters plus "... read more".
        if (text == null || text.length <= textLength) {
            textView.text = text
            return
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        showShort(textView, text)
    }

    private fun showShort(textView: TextView, text: CharSequence) {
        textView.text = withLabel(text.subSequence(0, textLength), "... ", "read more") { showLong(textView, text) }
    }

    private fun showLong(textView: TextView, text: CharSequence) {
        textView.text = withLabel(text, " ", "less") { showShort(textView, text) }
    }

    private fun withLabel(text: CharSequence, gap: String, label: String, toggle: () -> Unit) =
        SpannableStringBuilder(text).append(gap).apply {
            // start is taken after the gap is appended, so only the label is clickable, not the
            // gap.
            val start = length
            append(label)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = toggle()

                override fun updateDrawState(paint: TextPaint) {
                    super.updateDrawState(paint)
                    // The span keeps the link colour from super but drops the underline.
                    paint.isUnderlineText = false
                }
            }, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
}
