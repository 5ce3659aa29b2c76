/*
 * Builds a Spannable through chained calls. append records the builder's length before adding its
 * text, and each style call spans from that offset to the current end. Example:
 * append("A").bold().append("BC").color(c) bolds A and colors BC. build returns the builder
 * itself, so later appends still change that text.
 */
package at.orf.android.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat

/**
 * Builds styled text part by part: color, fontSize and bold style the part appended last.
 */
class TypoStringBuilder(private val context: Context) {

    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence?): TypoStringBuilder {
        start = builder.length
        builder.append(text ?: "")
        return this
    }

    fun appendEmptyLine() = append("\n")

    fun color(resColor: Int) = span(ForegroundColorSpan(ContextCompat.getColor(context, resColor)))

    fun fontSize(resDimen: Int) = span(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(resDimen)))

    fun bold() = span(StyleSpan(Typeface.BOLD))

    fun build(): Spannable = builder

    private fun span(span: Any): TypoStringBuilder {
        // With EXCLUSIVE_EXCLUSIVE, text appended later does not take on this style.
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
