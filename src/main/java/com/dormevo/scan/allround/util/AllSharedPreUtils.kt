/*
 * Stores values in the share_data preferences file, choosing the typed getter or setter from the
 * value's runtime type. Any other type is stored as its toString text. Lists go through Gson as
 * one JSON string under a tag.
 */
package com.dormevo.scan.allround.util

import android.content.Context
import com.dormevo.scan.allround.app.AllMyApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Typed parameters and Gson lists in one SharedPreferences file. */
object AllSharedPreUtils {

    private val sp get() = AllMyApplication.CONTEXT.getSharedPreferences("share_data", Context.MODE_PRIVATE)

    fun getInstance() = this

    /** Reads the key with the type of [defaultValue]. */
    fun getParam(key: String, defaultValue: Any): Any = when (defaultValue) {
        is Int -> sp.getInt(key, defaultValue)
        is Long -> sp.getLong(key, defaultValue)
        is Float -> sp.getFloat(key, defaultValue)
        is Boolean -> sp.getBoolean(key, defaultValue)
        else -> sp.getString(key, defaultValue.toString()) ?: defaultValue
    }

    fun setParam(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** The stored list, or an empty one. */
    inline fun <reified T> getDataList(tag: String): MutableList<T> {
        // This reads with a String default, so a key stored under another type throws
        // ClassCastException from SharedPreferences.
        val json = getParam(tag, "") as String
        if (json.isEmpty()) return ArrayList()
        // The reified T lets the TypeToken keep the element type, so Gson builds T items instead
        // of generic maps.
        return Gson().fromJson(json, object : TypeToken<ArrayList<T>>() {}.type)
    }

    fun <T> setDataList(tag: String, list: List<T>) = setParam(tag, Gson().toJson(list))
}
