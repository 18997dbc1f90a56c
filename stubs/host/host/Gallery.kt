// Stands in for the phone's MediaStore (authority "media"): the images of the folder named by `scan.gallery`.
package host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

class Gallery : ContentProvider() {
    private val folder get() = File(System.getProperty("scan.gallery")!!).apply { mkdirs() }
    private fun images() = folder.listFiles()!!.filter { it.extension.lowercase() in MIME }.sortedBy { it.lastModified() }
    /**
     * Ids come from the file name's hash plus one rather than MediaStore's row numbers, so a name
     * keeps its id.
     */
    private fun id(file: File) = (file.name.hashCode().toLong() and 0x7fffffff) + 1
    private fun file(uri: Uri) = images().firstOrNull { id(it) == ContentUris.parseId(uri) }

    override fun onCreate() = true
    override fun getType(uri: Uri) = file(uri)?.let { MIME[it.extension.lowercase()] }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        // Only a MIME_TYPE condition in the selection is applied, matching any of args; other
        // conditions and the sort order are ignored, where MediaStore applies them.
        val wanted = if (selection?.contains(MediaStore.MediaColumns.MIME_TYPE) == true) args?.toSet() else null
        val files = if (uri.pathSegments.size > 4) listOfNotNull(file(uri)) else images()
        files.filter { wanted == null || MIME[it.extension.lowercase()] in wanted }.forEach { f ->
            val size = BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(f.path, this) }
            cursor.addRow(columns.map { column ->
                when (column) {
                    MediaStore.MediaColumns._ID -> id(f)
                    MediaStore.MediaColumns.DATA -> f.path
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE -> f.name
                    MediaStore.MediaColumns.MIME_TYPE -> MIME[f.extension.lowercase()]
                    MediaStore.MediaColumns.SIZE -> f.length()
                    MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED -> f.lastModified() / 1000
                    MediaStore.MediaColumns.WIDTH -> size.outWidth
                    MediaStore.MediaColumns.HEIGHT -> size.outHeight
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME -> folder.name
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
            ?: values?.getAsString(MediaStore.MediaColumns.DATA)?.let { File(it).name }
            ?: "IMG_${System.currentTimeMillis()}.jpg"
        val file = File(folder, if ('.' in name) name else "$name.jpg")
        values?.getAsString(MediaStore.MediaColumns.DATA)?.let { File(it) }?.takeIf { it.exists() && it != file }?.copyTo(file, true)
        if (!file.exists()) file.createNewFile()
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id(file))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (file(uri)?.delete() == true) 1 else 0
    /**
     * Changes nothing, unlike MediaStore, which stores the given values.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val MIME = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "bmp" to "image/bmp",
            "gif" to "image/gif", "webp" to "image/webp")
    }
}
