package com.dormevo.scan.allround.util

import android.content.Context
import java.io.File

object FileUtilAll {
    /** A file of that name in the app's private files folder. */
    fun getSaveFile(context: Context, name: String): File = File(context.filesDir, name)
}
