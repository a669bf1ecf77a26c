/*
 * Turns every match of each non-null Link's pattern in the view's current text into a
 * ClickableSpan that paints with that link's colour, underline and bold setting and reports the
 * matched string on tap. The two setters only store state, so build must come after both; it reads
 * the text and links as they are at that moment. build then installs LinkMovementMethod, without
 * which the spans would not receive taps.
 */
package com.jalnoto.bsochill.views.customViews.readMoreTextView

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View

/**
 * A TextView whose matches of each Link become tappable spans. Used as
 * setText(text).addLinks(links).build().
 */
class LinkableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * Null entries are allowed; build skips them.
     */
    private var links: List<Link?> = emptyList()

    fun setText(text: String): LinkableTextView {
        this.text = text
        return this
    }

    /**
     * Replaces any earlier list rather than adding to it.
     */
    fun addLinks(links: List<Link?>): LinkableTextView {
        this.links = links
        return this
    }

    fun build(): LinkableTextView {
        val spannable = SpannableString(text)
        for (link in links.filterNotNull()) {
            val matcher = link.pattern.matcher(spannable)
            while (matcher.find()) {
                // The matched text is captured now, so a tap reports the text as it was when build
                // ran.
                val matched = matcher.group()
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        link.clickListener?.onClick(matched)
                    }

                    override fun updateDrawState(paint: TextPaint) {
                        paint.color = link.textColor
                        paint.isUnderlineText = link.isUnderlined
                        if (link.textStyle == Link.TextStyle.BOLD) paint.typeface = Typeface.DEFAULT_BOLD
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        text = spannable
        movementMethod = LinkMovementMethod.getInstance()
        return this
    }
}
