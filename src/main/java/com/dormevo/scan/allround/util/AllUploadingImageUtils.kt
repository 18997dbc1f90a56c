package com.dormevo.scan.allround.util

import android.graphics.Bitmap
import com.dormevo.scan.allround.ext.readPictureDegree as readDegree
import com.dormevo.scan.allround.ext.rotateBitmap as rotate

/** The ext image helpers under the names the camera screens use. */
object AllUploadingImageUtils {
    fun readPictureDegree(path: String?): Int = readDegree(path)

    fun rotateBitmap(bitmap: Bitmap, degree: Int): Bitmap = rotate(bitmap, degree)!!
}
