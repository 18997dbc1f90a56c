package com.dormevo.scan.allround.util

import android.os.Handler
import android.os.Looper

object AllThreadUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs [block] now on the main thread, or posts it there from any other thread. */
    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
