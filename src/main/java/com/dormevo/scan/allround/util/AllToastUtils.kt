/*
 * Both public entry points lead into one private method, which builds the toast from the
 * application-wide context inside a block run on the main thread.
 */
package com.dormevo.scan.allround.util

import android.widget.Toast
import com.dormevo.scan.allround.app.AllMyApplication

/** Toasts from any thread. */
object AllToastUtils {

    @JvmStatic
    fun showShort(text: CharSequence?) = show(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLong(text: CharSequence?) = show(text, Toast.LENGTH_LONG)

    private fun show(text: CharSequence?, duration: Int) = AllThreadUtils.runOnUiThread {
        Toast.makeText(AllMyApplication.CONTEXT, text, duration).show()
    }
}
