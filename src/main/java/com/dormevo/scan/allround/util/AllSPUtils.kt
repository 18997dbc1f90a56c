/*
 * Wraps one named preferences file for boolean reads and writes. The file is looked up on every
 * call, and apply saves writes asynchronously.
 */
package com.dormevo.scan.allround.util

import android.content.Context
import com.dormevo.scan.allround.app.AllMyApplication

/** SharedPreferences file by name. */
class AllSPUtils private constructor(private val name: String) {

    private val sp get() = AllMyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

    companion object {
        // Without a name, the file used is spUtils.
        fun getInstance(): AllSPUtils = AllSPUtils("spUtils")

        fun getInstance(name: String): AllSPUtils = AllSPUtils(name)
    }
}
