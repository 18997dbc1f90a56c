/*
 * Resolves the theme's primary text colour attribute to a colour int, looking up the colour
 * resource when the attribute refers to one and otherwise using its literal data.
 */
package com.dormevo.scan.allround.util

import android.content.Context
import android.util.TypedValue

object AllStyleUtils {

    /** The theme's primary text colour. */
    fun getTextColor(context: Context): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
