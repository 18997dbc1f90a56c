/*
 * Drives the picture format conversion flow from the home tile to the save screen, and checks the
 * picture list when the media provider is missing. The first test writes a PNG into the gallery
 * folder before the main screen starts. It then renames the picture, picks JPG as the target and
 * inspects the file handed to the save screen. The second test registers a null media provider
 * before opening the list on its own.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.declineUpdate
import com.dormevo.scan.allround.ui.camera.text
import com.dormevo.scan.allround.ui.camera.until
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowContentResolver
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AllFormatConversionActivityTest {
    @get:Rule val temp = TemporaryFolder()

    @Test
    fun pickedPictureIsNamedConvertedToJpgAndShownForSaving() {
        val gallery = temp.newFolder()
        Host.prepare(gallery)
        AllAppConfig.saveAgreement(true)
        // A 30 by 20 PNG written before launch is what the picker lists, so its name and the
        // format label are both known in advance.
        File(gallery, "scan.page.png").outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Host.start(Intent(Host.app, MainActivity::class.java), -1)
        declineUpdate()
        Host.settle()
        Host.click("ll_gszh")
        assertEquals("png", text("tv_format"))
        // Picking the picture fills the format label from its extension and the name field from
        // its full file name.
        Host.click("scan.page.png")
        assertEquals(listOf("png", "scan.page.png"), listOf(text("tv_format"), text("et_name")))
        Host.click("ly_name")
        Host.type("tv_content", "转换图")
        Host.click("tv_confirm")
        Host.click("ly_format")
        Host.click("rb_jpg")
        Host.click("tv_confirm")
        Host.click("tv_conversion")
        until { Host.top is AllScanSaveActivity }
        assertEquals("转换图", text("tv_title"))
        // The save screen receives a Photo extra, and the first of its paths is the converted file
        // on disk.
        val converted = File(Host.top!!.intent.getParcelableExtra<Photo>("photos")!!.paths!![0]).readBytes()
        // JPEG data starts with the bytes FF D8, so these two bytes show the PNG was re-encoded
        // and not just renamed.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), converted.take(2))
    }

    @Test
    fun withoutAMediaProviderThePictureListIsEmpty() {
        Host.prepare(temp.newFolder())
        // With null registered under the media authority, queries reach no provider, and the list
        // must come up with zero items rather than fail.
        ShadowContentResolver.registerProviderInternal("media", null)
        Host.start(Intent(Host.app, AllPhotoFormatListActivity::class.java), -1)
        Host.settle()
        assertEquals(0, (Host.find("rv_photo_album") as RecyclerView).adapter?.itemCount)
    }
}
