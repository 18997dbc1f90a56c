package com.dormevo.scan.allround.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.dormevo.scan.allround.R
import java.io.File
import java.io.FileOutputStream

object AllFileUtils {

    fun getRootPath(): File = Environment.getExternalStorageDirectory()

    fun getFileByPath(path: String?): File = File(path ?: "")

    /** The file path behind a file or content uri, or null. */
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    /** The file's bytes, or null if it cannot be read. */
    fun readFileByBytes(path: String?): ByteArray? = try {
        File(path!!).readBytes()
    } catch (e: Exception) {
        null
    }

    fun bytes2Bitmap(bytes: ByteArray?): Bitmap? =
        if (bytes == null || bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /** Writes the bitmap as a JPEG into the app's folder on external storage; its path, or null. */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) return null
        val dir = File(getRootPath(), context.getString(R.string.app_name))
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
