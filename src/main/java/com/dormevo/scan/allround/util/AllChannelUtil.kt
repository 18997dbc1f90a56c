package com.dormevo.scan.allround.util

import android.content.Context
import android.content.pm.PackageManager

object AllChannelUtil {

    /** The distribution channel from the manifest's meta-data "UMENG_CHANNEL", or "". */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }
}
