/*
 * Formats millisecond times as text in the device's default time zone and locale.
 */
package com.dormevo.scan.allround.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object All2DateUtils {

    /** Time stamp for titles and file names, e.g. 20240131_142501. */
    fun convertMsToDate1(ms: Long?): String =
        SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date(ms ?: 0L))

    /**
     * Shown to the minute. A file that does not exist reports 0, so the epoch instant is shown.
     */
    fun getFileLastModifiedTime(file: File): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(file.lastModified()))
}
