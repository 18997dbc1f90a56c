/*
 * Checks runtime permissions, and sends the user to the app's system settings page to grant them
 * by hand.
 */
package com.dormevo.scan.allround.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

object AllPermissionUtil {

    /** True when every permission is granted. */
    fun isGran(permissions: Array<String>, context: Context): Boolean = permissions.all {
        // An empty array counts as granted, because all holds when there are no elements.
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Opens the app's page in the system settings. */
    fun GoToSetting(activity: Activity) {
        // The package uri picks this app's own details page.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
