/*
 * Feeds gallery pictures and camera frames of known widths into the document camera and follows
 * them through the preview. Pages are checked by their decoded width, because edits produce new
 * files. Helpers create the gallery files, pick both of them in the album and fetch the preview
 * activity. until polls through asynchronous steps such as watermarking.
 */
package com.dormevo.scan.allround.ui.camera

import android.graphics.BitmapFactory
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.allround.R
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

/** Document scan: album pages into the preview; crop, watermark, rotate and retake there. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PageEditingTest {
    @get:Rule val temp = TemporaryFolder()

    @Before
    fun setUp() = Host.prepare(temp.newFolder())

    private fun width(path: String) = BitmapFactory.decodeFile(path).width
    private fun preview() = Host.top as AllPhotoPreviewActivity

    /** Two pictures of different widths in the gallery, oldest first. */
    private fun galleryPictures() = listOf("A", "LONGER PAGE").mapIndexed { i, words ->
        frame(temp.root, words)
        // frame draws the caption and publishes its file in scan.camera.frame. That file is then
        // copied into the scan.gallery folder, and the longer caption gives the wider picture.
        val file = File(System.getProperty("scan.camera.frame"))
        // Modified times of 1000 and 2000 ms make the first caption's picture the older file.
        file.copyTo(File(System.getProperty("scan.gallery"), file.name)).apply { setLastModified(1000L * (i + 1)) }
    }

    private fun chooseBoth() {
        Host.click("album_button")
        val list = Host.find("rv_photo_album") as RecyclerView
        // Ticks the first two album rows. The selection counter must then report two pictures.
        for (i in 0..1) list.getChildAt(i).findViewById<View>(R.id.iv_choose_state).performClick()
        assertEquals("已选择图片2张", text("tv_selector_number"))
    }

    @Test
    fun twoGalleryPicturesOpenThePreviewAsTwoPages() {
        val widths = galleryPictures().map { width(it.path) }
        openCamera(0)
        // The grid and flash toggles are checked on the way: the grid view must appear and flash
        // mode must become on.
        Host.click("iv_cameta_gril")
        assertNotNull(Host.find("gridview"))
        Host.click("iv_cameta_light")
        assertEquals(ImageCapture.FLASH_MODE_ON, (Host.top as AllCameraNewActivity).imageCapture!!.flashMode)
        chooseBoth()
        Host.click("tv_next_step")
        until { Host.top is AllPhotoPreviewActivity }
        assertEquals("1/2", text("tv_photo_number"))
        // Page widths in the preview must match the gallery widths in oldest-first order.
        assertEquals(widths, preview().photos!!.paths!!.map { width(it) })
    }

    @Test
    fun aChosenPictureGoneFromDiskLeavesTheOtherToThePreview() {
        val (kept, gone) = galleryPictures()
        openCamera(0)
        chooseBoth()
        // Deleting the file after it is selected, but before moving on, checks that a missing file
        // is dropped rather than ending the preview.
        gone.delete()
        Host.click("tv_next_step")
        until { Host.top is AllPhotoPreviewActivity }
        assertEquals("1/1", text("tv_photo_number"))
        assertEquals(listOf(width(kept.path)), preview().photos!!.paths!!.map { width(it) })
    }

    @Test
    fun aPageIsCroppedWatermarkedRotatedAndRetaken() {
        openCamera(0)
        Host.click("rb_take_more")
        for (words in listOf("FIRST PAGE", "SECOND")) { frame(temp.root, words); Host.click("take_photo_button"); Host.settle(2100) }
        Host.click("tv_more_next")
        // The crop must write a new, narrower file. If it overwrote shot in place, both widths
        // would be decoded from one file and the check below would fail.
        val shot = preview().photos!!.paths!![0]
        Host.click("tv_corp_photo")
        Host.click("iv_corp_complate")
        val cropped = preview().photos!!.paths!![0]
        assertTrue(width(cropped) < width(shot))
        Host.click("tv_wate_matermark")
        Host.type("tv_content", "MARK")
        Host.click("tv_confirm")
        // Watermarking finishes in the background. It counts as done once no marked path is still
        // one of the plain page paths.
        val marked = { preview().marketPhotos?.paths?.none { it in preview().photos!!.paths!! } == true }
        until(marked)
        assertTrue(marked())
        // There must be two distinct marked files, one per page.
        assertEquals(2, preview().marketPhotos!!.paths!!.toSet().size)
        val marked0 = preview().marketPhotos!!.paths!![0]
        Host.click("tv_to_left")
        val turned = preview().marketPhotos!!.paths!![0]
        // Rotating left swaps the dimensions, so the turned page's width equals the marked page's
        // height. The turned file also replaces the plain page.
        assertEquals(BitmapFactory.decodeFile(marked0).height, width(turned))
        assertEquals(turned, preview().photos!!.paths!![0])
        Host.click("iv_next_photo")
        // The second page is retaken with a new, wider frame. The first page keeps its turned
        // file, and the second page takes the new shot in both the plain and the marked lists.
        frame(temp.root, "NEW SECOND PAGE")
        Host.click("tv_agin_shoot")
        Host.click("tv_confirm")
        Host.click("take_photo_button")
        until { Host.top is AllPhotoPreviewActivity }
        val pages = preview().photos!!.paths!!
        assertEquals("2/2", text("tv_photo_number"))
        assertEquals(listOf(turned, pages[1]), pages)
        assertEquals(width(System.getProperty("scan.camera.frame")), width(pages[1]))
        assertEquals(pages[1], preview().marketPhotos!!.paths!![1])
    }

    @Test
    fun aWatermarkRunWhoseLastPageCannotBeCompressedStillEnds() {
        frame(temp.root, "PAGE")
        openCamera(0)
        Host.click("rb_take_more")
        repeat(2) { Host.click("take_photo_button"); Host.settle(2100) }
        Host.click("tv_more_next")
        // 200,000 zero bytes are not a valid image, so this page cannot be compressed during the
        // watermark run.
        File(preview().photos!!.paths!![1]).writeBytes(ByteArray(200_000))
        Host.click("tv_wate_matermark")
        Host.type("tv_content", "MARK")
        Host.click("tv_confirm")
        // The progress bar must still go away even though the last page fails.
        until { Host.find("scan_progressbar") == null }
        assertNull(Host.find("scan_progressbar"))
    }
}
