/*
 * Reads the app's own version name from the package manager, or empty text.
 */
package com.dormevo.scan.allround.util

import com.dormevo.scan.allround.app.AllMyApplication

object AllAppUtils {
    fun getAppVersionName(): String = AllMyApplication.CONTEXT.run {
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }
}
