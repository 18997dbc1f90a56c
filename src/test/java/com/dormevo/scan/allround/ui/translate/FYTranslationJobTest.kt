package com.dormevo.scan.allround.ui.translate

import android.content.Intent
import android.widget.TextView
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.dao.AppDatabase
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.declineUpdate
import com.dormevo.scan.allround.util.AllMmkvUtil
import host.Host
import kotlinx.coroutines.runBlocking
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
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FYTranslationJobTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun setUp() {
        Host.prepare(temp.newFolder("gallery"))
        AllAppConfig.saveAgreement(true)
        val frame = temp.newFile("page.png")
        ImageIO.write(BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", frame)
        System.setProperty("scan.camera.frame", frame.path)
        Host.start(Intent(Host.app, MainActivity::class.java), -1)
        declineUpdate()
        Host.click("ll_three")
    }

    private fun translations() = Host.stack.count { it.get() is FYTranslationActivity }

    /** Languages set, one tap, one translated picture from the stand-in, translated again into another language; save stores a type-6 record and returns to the tab. */
    @Test
    fun shotIsTranslatedAndSaved() {
        Host.click("ly_translation")
        (Host.find("ry_form") as FYWheelView).setSelection(3)
        (Host.find("ry_to") as FYWheelView).setSelection(3)
        Host.click("tv_confirm")
        assertEquals("中文", (Host.find("tv_form") as TextView).text.toString())
        assertEquals("日语", (Host.find("tv_to") as TextView).text.toString())
        Host.click("take_photo_button")
        Host.settle(3000)
        assertEquals(1, translations())
        val screen = Host.top as FYTranslationActivity
        assertNotNull(screen.translatedBitmap)
        assertEquals("zh", screen.intent.getStringExtra("from"))
        val first = screen.translatedBitmap
        Host.click("ly_translation")
        (Host.find("ry_to") as FYWheelView).setSelection(1)
        Host.click("tv_confirm")
        Host.settle(3000)
        assertEquals("英语", (Host.find("tv_to") as TextView).text.toString())
        assertTrue(screen.to == "en" && screen.translatedBitmap !== first)
        Host.click("tv_save")
        Host.settle(1500)
        assertTrue(Host.top is MainActivity)
        val record = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }.single()
        assertEquals(6, record.type)
        assertTrue(record.title.startsWith("拍照翻译"))
    }

    /** The album opens once for its two storage permissions. */
    @Test
    fun albumOpensOnce() {
        Host.click("album_button")
        assertEquals(1, Host.stack.count { it.get() is FYPhotoAlbumActivity })
    }

    /** A picture the service cannot read, one the compressor cannot read, and a refused key: each ends in the tip dialog the code shows on tanslationsError. */
    @Test
    fun failedTranslationShowsTheTip() {
        val bad = temp.newFile("bad.jpg").apply { writeText("not a picture") }
        val big = temp.newFile("big.jpg").apply { writeBytes(ByteArray(200 * 1024)) }
        for ((photo, key) in listOf(bad to null, big to null, bad to "rotated-key")) {
            key?.let { AllMmkvUtil.set("baidu_ak", it) }
            Host.start(Intent(Host.app, FYTranslationActivity::class.java).putExtra("photos", photo.path)
                .putExtra("from", "auto").putExtra("to", "en").putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语"), -1)
            Host.settle(3000)
            assertNotNull("${photo.name} $key", Host.find("没有检测到"))
            assertNull((Host.top as FYTranslationActivity).translatedBitmap)
        }
    }
}
