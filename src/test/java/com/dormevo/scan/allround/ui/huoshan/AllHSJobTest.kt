/*
 * Runs two portrait feature flows from the home screen. One picks a gallery picture and applies a
 * style, and the other takes a picture with the in-app camera and chooses an age. setUp writes a
 * 200 by 260 JPEG into the gallery folder, sets the scan.camera.frame property to that file's
 * path, and starts the main screen. open checks the intro title of a feature and presses its use
 * button. It then checks that exactly one picker screen is on the stack.
 */
package com.dormevo.scan.allround.ui.huoshan

import android.content.Intent
import android.widget.TextView
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.declineUpdate
import com.dormevo.scan.allround.ui.huoshan.camera.AllSelectPictureBaseVMActivity
import com.dormevo.scan.allround.ui.huoshan.camera.AllTakeCamBaseActivity
import com.dormevo.scan.allround.ui.huoshan.page.AllHSRxmhPictureHcActivity
import com.dormevo.scan.allround.ui.huoshan.page.AllLzpxfActivity
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCloseGuard
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AllHSJobTest {
    @get:Rule
    val temp = TemporaryFolder()
    /**
     * The gallery folder is shared between setUp and the camera test, which counts the files in
     * it.
     */
    private lateinit var gallery: File

    @Before
    fun setUp() {
        gallery = temp.newFolder("gallery")
        Host.prepare(gallery)
        AllAppConfig.saveAgreement(true)
        // ImageIO writes the JPEG that serves both as gallery content and as the file named by the
        // camera frame property.
        ImageIO.write(BufferedImage(200, 260, BufferedImage.TYPE_INT_RGB), "jpg", File(gallery, "face.jpg"))
        System.setProperty("scan.camera.frame", File(gallery, "face.jpg").path)
        Host.start(Intent(Host.app, MainActivity::class.java), -1)
        declineUpdate()
    }

    private fun open(tile: String, title: String) {
        Host.click(tile)
        assertEquals(title, (Host.find("functional_display_title") as TextView).text.toString())
        Host.click("tv_functional_display_immediate_use")
        // Counting picker screens on Host.stack catches a second picker being pushed by a repeated
        // start.
        assertEquals(1, Host.stack.count { it.get() is AllSelectPictureBaseVMActivity })
    }

    /** Comic face: intro, picker (refusal, then a gallery picture), a style from the stand-in, saved; back on the home tab. */
    @Test
    fun comicFaceFromGallery() {
        open("漫画脸", "漫画脸")
        Host.click("tv_sure")
        // Confirming before any picture is chosen only shows a toast and stays on the picker.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        Host.click("iv_choose_pic")
        // The wait lets the gallery picture load and be chosen before confirming.
        Host.settle(2000)
        Host.click("tv_sure")
        assertTrue(Host.top is AllHSRxmhPictureHcActivity)
        Host.click("rl_rmf")
        // The wait covers the time the chosen style takes to produce its result before saving.
        Host.settle(3000)
        Host.click("tv_save")
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(Host.top is MainActivity)
        // After saving, only the main screen remains on the stack.
        assertEquals(1, Host.stack.size)
    }

    /** Age change: the in-app camera takes one picture per tap, returns it chosen, the age picker leads to the result. */
    @Test
    fun ageChangeFromCamera() {
        open("年龄变换", "人像年龄变换")
        Host.click("iv_choose_camera")
        assertTrue(Host.top is AllTakeCamBaseActivity)
        Host.click("iv_take_picture")
        Host.settle(1500)
        assertTrue(Host.top is AllSelectPictureBaseVMActivity)
        // After the capture, the gallery holds the seeded JPEG plus the new picture, so it has two
        // files.
        assertEquals(2, gallery.listFiles()!!.size)
        // With a picture chosen, the confirm button reads 下一步.
        assertEquals("下一步", (Host.find("tv_sure") as TextView).text.toString())
        Host.click("tv_sure")
        // The age option labelled 30 is clicked by its text.
        Host.click("30")
        Host.click("tv_age_select_sure")
        assertTrue(Host.top is AllLzpxfActivity)
        assertEquals("30岁的你", (Host.find("tv_picture_lzpxf_age_select") as TextView).text.toString())
        // Reopened, the picker stands on 30: confirming it unchanged keeps that age.
        Host.click("tv_picture_lzpxf_age_select")
        Host.click("tv_age_select_sure")
        assertEquals("30岁的你", (Host.find("tv_picture_lzpxf_age_select") as TextView).text.toString())
        // The wait lets the result finish before it is saved.
        Host.settle(3000)
        Host.click("tv_picture_lzpxf_save")
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        // ShadowCloseGuard records resources released without being closed, and none of them may
        // trace back to getSystemPhotoList.
        assertTrue(ShadowCloseGuard.getErrors().none { e -> e.stackTrace.any { it.methodName == "getSystemPhotoList" } })
    }
}
