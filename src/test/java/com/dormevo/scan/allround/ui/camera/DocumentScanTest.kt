/*
 * Runs document and card scans end to end. A system property feeds the camera a fixed blue frame.
 * Pages are shot in multi mode, edited in the preview and completed, and the single stored record
 * is then read back from the database.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import com.dormevo.scan.allround.dao.AppDatabase
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.home.AllComplateActivity
import host.Host
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentScanTest {
    @get:Rule val temp = TemporaryFolder()

    @Before
    fun setUp() {
        // Host gets its own subfolder, so the frame file sits beside it in the temporary root.
        Host.prepare(temp.newFolder())
        val frame = temp.newFile("frame.png")
        // A 60 by 80 blue PNG. Its path is published in scan.camera.frame for the camera to use as
        // its picture.
        frame.outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("scan.camera.frame", frame.path)
    }

    private fun text(id: String) = (Host.find(id) as TextView).text.toString()

    @Test
    fun multiShotPagesAreEditedSavedAndOpened() {
        Host.start(Intent(Host.app, AllCameraNewActivity::class.java).putExtra("contentType", 0), -1)
        Host.settle()
        Host.click("rb_take_more")
        // Each shot is followed by a 2.1 s settle. Three shots in multi mode must give a counter
        // of 3.
        repeat(3) { Host.click("take_photo_button"); Host.settle(2100) }
        assertEquals("3", text("tv_phone_number"))
        Host.click("tv_more_next")
        Host.settle()
        // The preview opens on page 1 of 3. Moving to page 2 and deleting it leaves two pages and
        // shows 2/2.
        assertEquals("1/3", text("tv_photo_number"))
        Host.click("iv_next_photo")
        Host.click("iv_delete")
        assertEquals("2/2", text("tv_photo_number"))
        Host.click("完成")
        Host.settle()
        Host.click("tv_complate")
        Host.settle(1500)
        assertEquals(AllComplateActivity::class.java, Host.top!!.javaClass)
        val stored = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }.single()
        assertEquals(0, stored.type)
        // The record is type 0, and its images field, split on commas, names the two remaining
        // pages.
        assertEquals(2, stored.images!!.split(",").size)
    }

    @Test
    fun cardScanFromTheShortcutKeepsTheTypesCapAndStoresTheCard() {
        // The DocumentScan extra on the main screen routes straight to the camera.
        Host.start(Intent(Host.app, MainActivity::class.java).putExtra("intent", "DocumentScan"), -1)
        Host.settle()
        assertEquals(AllCameraNewActivity::class.java, Host.top!!.javaClass)
        // After confirming, the card is chosen by clicking the background view found through the
        // parent of the label 身份证.
        Host.click("tv_confirm")
        (Host.find("身份证")!!.parent as android.view.View).findViewById<android.view.View>(com.dormevo.scan.allround.R.id.iv_card_bg).performClick()
        Host.settle()
        // Three shots are taken but the counter stops at 2, which is the cap for this card type.
        repeat(3) { Host.click("take_photo_button"); Host.settle(2100) }
        assertEquals("2", text("tv_phone_number"))
        Host.click("tv_more_next")
        Host.settle()
        Host.click("完成")
        Host.settle()
        Host.click("tv_complate")
        Host.settle(1500)
        val stored = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }.single()
        // The card is stored as type 1, with its label kept as cardType and two images.
        assertEquals(1, stored.type)
        assertEquals("身份证", stored.cardType)
        assertEquals(2, stored.images!!.split(",").size)
    }
}
