/*
 * Gives device facts: the maker's name, and an id that is ANDROID_ID whenever the system provides
 * one.
 */
package com.dormevo.scan.allround.util

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.dormevo.scan.allround.app.AllMyApplication
import java.util.UUID

object AllDeviceUtils {

    fun getManufacturer(): String = Build.MANUFACTURER

    /** ANDROID_ID, or else a random id made once and kept. */
    @SuppressLint("HardwareIds")
    fun getUniqueDeviceId(): String {
        val androidId = Settings.Secure.getString(AllMyApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        // Without ANDROID_ID, a random UUID is stored under unique_device_id. Later calls return
        // that same value until the stored data is cleared.
        var id = AllMmkvUtil.getString("unique_device_id")
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            AllMmkvUtil.set("unique_device_id", id)
        }
        return id
    }
}
