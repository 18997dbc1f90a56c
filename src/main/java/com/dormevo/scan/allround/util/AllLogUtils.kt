/*
 * Logs any value at error level; null logs as the text "null".
 */
package com.dormevo.scan.allround.util

import android.util.Log

object AllLogUtils {
    fun eTag(tag: String, msg: Any?) {
        Log.e(tag, msg.toString())
    }
}
