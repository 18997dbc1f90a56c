/*
 * Builds spanned text in steps. append records where the new part starts, each style spans from
 * there to the end, and create puts the result on the TextView.
 */
package com.dormevo.scan.allround.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorInt

/** Builds a spanned text for a TextView; each style applies to the last appended part. */
class AllSpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): AllSpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int) = setSpan(ForegroundColorSpan(color))

    fun setClickSpan(clickSpan: ClickableSpan): AllSpanUtils {
        // Clickable spans only respond to taps once the view uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return setSpan(clickSpan)
    }

    private fun setSpan(span: Any): AllSpanUtils {
        // For example, after append("ab") and then append("cd"), start is 2, so a colour covers
        // only "cd".
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun create(): SpannableStringBuilder {
        textView.text = builder
        return builder
    }

    companion object {
        fun with(textView: TextView) = AllSpanUtils(textView)
    }
}
