package com.dormevo.scan.allround.ext

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

private const val CLICK_INTERVAL = 500L
private var lastClickView = 0
private var lastClickTime = 0L

/** False for a second click on the same view within CLICK_INTERVAL ms. */
fun clickEnable(v: View): Boolean {
    val now = System.currentTimeMillis()
    val view = System.identityHashCode(v)
    if (view == lastClickView && now - lastClickTime < CLICK_INTERVAL) return false
    lastClickView = view
    lastClickTime = now
    return true
}

/** Click listener that drops repeated clicks (see clickEnable). */
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener(object : OnLazyClickListener {
    override fun onLazyClick(v: View) = block(this@click)
})

fun View.showSoftInput() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
