package com.dormevo.scan.allround.ui.zmscan

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/** Builds PDFs from page images and hands files to other apps through the system chooser. */
object AllShareFileScan {

    private var pdf: PdfDocument? = null
    private var pdfPath: String? = null

    /**
     * Adds [imagePath] as the next page of the PDF at [pdfPath] and rewrites the file; a new target path starts
     * a new document, so a loop over the pages with one path gives one PDF.
     */
    fun imageToPDF(imagePath: String, pdfPath: String) {
        if (pdfPath != this.pdfPath) {
            pdf?.close()
            pdf = PdfDocument()
            this.pdfPath = pdfPath
        }
        val doc = pdf!!
        val bitmap = BitmapFactory.decodeFile(imagePath) ?: return
        val page = doc.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, doc.pages.size + 1).create())
        page.canvas.drawBitmap(bitmap, 0f, 0f, null)
        doc.finishPage(page)
        bitmap.recycle()
        File(pdfPath).parentFile?.mkdirs()
        FileOutputStream(pdfPath).use { doc.writeTo(it) }
    }

    fun openFileByApp(context: Context, file: File) {
        share(context, Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uriOf(context, file)), "image/*")
    }

    fun openFileByApp(context: Context, files: List<File>) {
        val uris = ArrayList(files.map { uriOf(context, it) })
        share(context, Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris), "image/*")
    }

    fun openPdfByApp(context: Context, file: File) {
        share(context, Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uriOf(context, file)), "application/pdf")
    }

    private fun uriOf(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    private fun share(context: Context, intent: Intent, type: String) {
        intent.type = type
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }
}
