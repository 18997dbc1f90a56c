package com.dormevo.scan.allround.ui.huoshan

import com.dormevo.scan.allround.util.AllMmkvUtil
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AllHSUtilsTest {
    @get:Rule
    val temp = TemporaryFolder()

    private fun load(type: Int, image: String): String {
        val answers = java.util.concurrent.LinkedBlockingQueue<String>()
        AllHSUtils().loadHS(type, image, "", "jpcartoon", 70, "", object : AllHSCallBack {
            override fun finish(result: String) { answers.add(result) }
            override fun error() { answers.add("error") }
        })
        while (answers.isEmpty()) Host.settle(100) // the keys arrive on the main thread
        return answers.poll()!!
    }

    /** Keys fetched on first use; the signature passes the service's check for form and JSON bodies; a wrong secret is refused. */
    @Test
    fun signedRequestsPassAndAWrongSecretIsRefused() {
        Host.prepare(temp.newFolder())
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        val image = Base64.getEncoder().encodeToString(png.toByteArray())
        val inverted = ImageIO.read(Base64.getDecoder().decode(load(11, image)).inputStream())
        assertEquals(0xFFFFFF, inverted.getRGB(0, 0) and 0xFFFFFF)
        assertEquals(0xFFFFFF, ImageIO.read(Base64.getDecoder().decode(load(14, image)).inputStream()).getRGB(0, 0) and 0xFFFFFF)
        AllMmkvUtil.set("huoshan_sk", "wrong")
        assertEquals("error", load(11, image))
    }
}
