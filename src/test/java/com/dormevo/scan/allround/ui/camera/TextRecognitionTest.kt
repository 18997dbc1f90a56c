/*
 * Holds camera helpers shared with the other camera and detail tests. It also checks text
 * recognition on a two-page multi-shot scan and on a single exam-paper shot. until checks its
 * condition up to 60 times with 250 ms settles and returns without failing when that runs out, so
 * callers assert afterwards. text, openCamera and stored read a view's text, open the camera with
 * a content type and read all records.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView
import com.dormevo.scan.allround.dao.AppDatabase
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.openMain
import host.Host
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The camera's next picture: [words] in black on white. */
fun frame(dir: File, words: String) {
    val paint = Paint().apply { textSize = 52f; isAntiAlias = true }
    // The width is the measured caption plus 40, so a longer caption gives a wider picture, which
    // the page tests rely on. The height is fixed at 120.
    val page = Bitmap.createBitmap(paint.measureText(words).toInt() + 40, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    Canvas(page).drawText(words, 20f, 80f, paint)
    // The file is named after the caption, so two frames with the same words share one file.
    val file = File(dir, "$words.png").apply { outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    System.setProperty("scan.camera.frame", file.path)
}

/** Lets the app run until [done] holds, at most 15 s. */
fun until(done: () -> Boolean) { repeat(60) { if (!done()) Host.settle(250) } }

fun text(id: String) = (Host.find(id) as TextView).text.toString()

fun openCamera(type: Int) {
    Host.start(Intent(Host.app, AllCameraNewActivity::class.java).putExtra("contentType", type), -1)
    Host.settle()
}

fun stored() = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextRecognitionTest {
    @get:Rule val temp = TemporaryFolder()

    @Before
    fun setUp() = Host.prepare(temp.newFolder())

    @Test
    fun textIsRecognisedPerPageShownAndSavedWithItsRecord() {
        openCamera(2)
        Host.click("rb_take_more")
        // Each page gets its own frame before its shot, so page one reads HELLO and page two reads
        // SCAN.
        for (words in listOf("HELLO WORLD", "SCAN TEXT")) { frame(temp.root, words); Host.click("take_photo_button"); Host.settle(2100) }
        Host.click("tv_more_next")
        Host.click("ly_complte")
        until { Host.find("tv_page") != null }
        assertEquals("1/2", text("tv_page"))
        assertTrue(text("tv_content"), text("tv_content").contains("HELLO"))
        Host.click("tv_next")
        assertTrue(text("tv_content"), text("tv_content").contains("SCAN"))
        Host.click("tv_save")
        Host.settle(1000)
        // A camera opened directly leaves no activity after saving. In the exam test, started from
        // the main screen, the main screen stays.
        assertNull(Host.top)
        val record = stored().single()
        assertEquals(2, record.type)
        // The single record keeps the text of both pages in ocrString.
        assertTrue(record.ocrString!!, record.ocrString!!.contains("HELLO") && record.ocrString!!.contains("SCAN"))
    }

    @Test
    fun examPaperIsRecognisedThenSaved() {
        openMain()
        Host.click("ll_app_home7")
        frame(temp.root, "QUESTION ONE")
        Host.click("take_photo_button")
        Host.settle(2100)
        Host.click("ly_complte")
        until { Host.find("tv_page") != null }
        assertTrue(text("tv_content"), text("tv_content").contains("QUESTION"))
        Host.click("tv_save")
        Host.settle(1000)
        assertTrue(Host.top is MainActivity)
        val record = stored().single()
        // Saving from the exam tile stores type 5.
        assertEquals(5, record.type)
        assertTrue(record.ocrString!!, record.ocrString!!.contains("QUESTION"))
    }
}
