// Stands in for the device's PdfDocument (Robolectric has none): pages are drawn on bitmaps and written as JPEG pages.
package host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = ArrayList<Pair<PdfDocument.PageInfo, Bitmap>>()

    /**
     * Unlike Android's PdfDocument, which throws IllegalStateException while a page is open or
     * after close, this stub starts a page in any state.
     */
    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val constructor = PdfDocument.Page::class.java.declaredConstructors.first { it.parameterTypes.size == 2 }.apply { isAccessible = true }
        val page = constructor.newInstance(null, info) as PdfDocument.Page
        CANVASES[page] = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
            .also { it.eraseColor(-1) }.let { Canvas(it) to it }
        return page
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages.add(page.info to CANVASES.remove(page)!!.second)
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = pages.map { it.first }

    /**
     * Each page is written as one JPEG of its bitmap, a pixel per PDF unit, where Android writes
     * the drawn content as vectors.
     */
    @Implementation
    fun writeTo(out: OutputStream) {
        val body = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        fun obj(text: String, stream: ByteArray? = null) {
            offsets.add(body.size())
            body.write("${offsets.size} 0 obj\n$text\n".toByteArray())
            if (stream != null) body.write(stream).also { body.write("\nendstream".toByteArray()) }
            body.write("\nendobj\n".toByteArray())
        }
        val kids = pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>")
        pages.forEach { (info, bitmap) ->
            val n = offsets.size + 1
            val w = info.pageWidth
            val h = info.pageHeight
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
            val content = "q $w 0 0 $h 0 0 cm /Im Do Q".toByteArray()
            obj("<< /Length ${content.size} >>\nstream", content)
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            obj("<< /Type /XObject /Subtype /Image /Width ${bitmap.width} /Height ${bitmap.height} /ColorSpace /DeviceRGB " +
                    "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream", jpeg)
        }
        val head = "%PDF-1.4\n".toByteArray()
        val xref = head.size + body.size()
        out.write(head)
        body.writeTo(out)
        out.write(("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n" +
                offsets.joinToString("") { "%010d 00000 n \n".format(it + head.size) } +
                "trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray())
    }

    /**
     * Empty here; Android's close frees the document, and later calls on it throw.
     */
    @Implementation
    fun close() {
    }

    @Implements(PdfDocument.Page::class)
    class ShadowPage {
        @org.robolectric.annotation.RealObject
        lateinit var page: PdfDocument.Page

        @Implementation
        fun getCanvas(): Canvas = CANVASES[page]!!.first
    }

    companion object {
        val CANVASES = HashMap<PdfDocument.Page, Pair<Canvas, Bitmap>>()
    }
}
