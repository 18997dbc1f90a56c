package com.dormevo.scan.allround.util

import android.graphics.Bitmap

/** The ext image helpers under the names the camera screens use. */
object AllUploadingImageUtils {
    fun readPictureDegree(path: String?): Int = com.dormevo.scan.allround.ext.readPictureDegree(path)

    fun rotateBitmap(bitmap: Bitmap, degree: Int): Bitmap = com.dormevo.scan.allround.ext.rotateBitmap(bitmap, degree)!!
}
