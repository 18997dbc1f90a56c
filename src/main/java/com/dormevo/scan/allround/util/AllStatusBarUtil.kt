package com.dormevo.scan.allround.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Makes room for the status bar above a top view and sets the status bar's icon colour. */
object AllStatusBarUtil {

    private fun statusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Adds the status-bar height to the view's top padding, and to its height if fixed. */
    fun setPaddingSmart(context: Context, view: View) {
        val height = statusBarHeight(context)
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) {
            lp.height += height
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Adds the status-bar height to the view's top margin. */
    fun setMargin(activity: Activity, view: View) {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        lp.topMargin += statusBarHeight(activity)
        view.layoutParams = lp
    }

    /** Dark status-bar icons on a light background when [dark] is true. */
    @Suppress("DEPRECATION")
    fun darkMode(activity: Activity, dark: Boolean = true) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
