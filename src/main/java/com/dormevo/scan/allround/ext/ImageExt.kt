package com.dormevo.scan.allround.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/** The rotation in degrees stored in the image's EXIF data; 0 if none or unreadable. */
fun readPictureDegree(path: String?): Int = try {
    when (ExifInterface(path!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
} catch (e: Exception) {
    0
}

/** A copy of the bitmap turned clockwise by [degree]. */
fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? {
    if (bitmap == null) return null
    val matrix = Matrix().apply { postRotate(degree.toFloat()) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap? = rotateBitmap(bitmap, angle)

/** Writes the bitmap to [file] as PNG; true on success. */
fun saveBitmap(bitmap: Bitmap, file: File): Boolean = try {
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
} catch (e: Exception) {
    false
}

/** A copy of the bitmap with [text] drawn across its centre as a watermark. */
fun drawTextToBitmap(context: Context, bitmap: Bitmap, text: String): Bitmap? {
    val result = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true) ?: return null
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(128, 128, 128, 128)
        textSize = result.width / 12f
        textAlign = Paint.Align.CENTER
    }
    val y = result.height / 2f - (paint.descent() + paint.ascent()) / 2
    Canvas(result).drawText(text, result.width / 2f, y, paint)
    return result
}
