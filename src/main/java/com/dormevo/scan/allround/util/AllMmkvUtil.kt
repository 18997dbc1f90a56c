package com.dormevo.scan.allround.util

import android.content.Context
import android.content.SharedPreferences
import com.dormevo.scan.allround.app.AllMyApplication

/**
 * Key-value store on SharedPreferences. A null value removes the key; a missing key reads as
 * "", 0 or false.
 */
object AllMmkvUtil {

    private val sp: SharedPreferences
        get() = AllMyApplication.CONTEXT.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    @JvmStatic
    fun set(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun getString(key: String): String = sp.getString(key, null) ?: ""

    @JvmStatic
    fun getInt(key: String): Int = sp.getInt(key, 0)

    @JvmStatic
    fun getLong(key: String): Long = sp.getLong(key, 0L)

    @JvmStatic
    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    /** Reads the key with the type of [default], which is returned when the key is missing. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> get(key: String, default: T): T {
        if (!sp.contains(key)) return default
        return when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default as String?)
        } as T
    }
}
