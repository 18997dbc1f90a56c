package com.dormevo.scan.allround.ui.zmscan

import android.app.Activity
import android.content.Context
import com.dormevo.scan.allround.util.FileUtilAll
import java.io.File

object AllFileUtilSup {

    /** The picture file the camera and album write to, in the app's private files folder. */
    fun getSaveFile(context: Context, name: String = "pic.jpg"): File = FileUtilAll.getSaveFile(context, name)

    /** Writes [content] to "<id>.txt" in the app's external files folder; its path, or "" if it failed. */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?): String = try {
        val file = File(activity.getExternalFilesDir(null) ?: activity.filesDir, "$id.txt")
        file.writeText(content ?: "")
        file.absolutePath
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
