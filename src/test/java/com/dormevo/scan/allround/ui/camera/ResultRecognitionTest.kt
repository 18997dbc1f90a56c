/*
 * Opens the main screen, shoots a captioned frame from a home tile, verifies it and reads the
 * recognised text on the result screen. Then it either saves or closes. Saving must store exactly
 * one record of the tile's type, and closing must store none. Both choices must return to the main
 * screen.
 */
package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.openMain
import host.Host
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

/** Red wine, business licence, car and seal from their tiles: shoot, verify, the result screen, then save or close; the camera closes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultRecognitionTest {
    @get:Rule val temp = TemporaryFolder()

    @Before
    fun setUp() {
        Host.prepare(temp.newFolder())
        openMain()
    }

    /**
     * Returns the result text read before the choice, since the result screen is gone afterwards.
     */
    private fun recognise(tile: String, words: String, choice: String): String {
        Host.click(tile)
        frame(temp.root, words)
        Host.click("take_photo_button")
        Host.settle(2100)
        Host.click("tv_immediate_verification")
        until { Host.top is AllPhotoResultActivity }
        val shown = text("tv_result")
        Host.click(choice)
        // After the choice the camera and result screens must both be closed, leaving the main
        // screen on top.
        Host.settle(1000)
        assertTrue(Host.top is MainActivity)
        return shown
    }

    /**
     * Fails with the whole result text as its message when the expected line is missing.
     */
    private fun shows(tile: String, words: String, choice: String, line: String) =
        recognise(tile, words, choice).let { assertTrue(it, it.contains(line)) }

    @Test
    fun redWineSaved() {
        shows("ll_app_home4", "CHATEAU MARGAUX", "tv_save", "名称：CHATEAU MARGAUX")
        // Saving from this tile stores one record of type 3.
        assertEquals(listOf(3), stored().map { it.type })
    }

    @Test
    fun businessLicenceClosedUnsaved() {
        shows("ll_app_home5", "913502117788123456", "tv_close", "社会信用代码：913502117788123456")
        assertEquals(0, stored().size)
    }

    @Test
    fun businessLicenceWhosePhotoCannotBeCompressedEndsItsProgress() {
        Host.click("ll_app_home5")
        frame(temp.root, "913502117788123456")
        Host.click("take_photo_button")
        Host.settle(2100)
        // Overwrites the captured page with 200,000 zero bytes, which no image decoder accepts.
        // Compression then fails before recognition can run.
        java.io.File((Host.top as AllPhotoPreviewActivity).photos!!.paths!![0]).writeBytes(ByteArray(200_000))
        Host.click("tv_immediate_verification")
        Host.settle(1000)
        until { Host.find("scan_progressbar") == null }
        assertNull(Host.find("scan_progressbar"))
    }

    @Test
    fun carSaved() {
        shows("ll_clsb", "TESLA 2019", "tv_save", "TESLA 2019（2019）")
        assertEquals(listOf(7), stored().map { it.type })
    }

    @Test
    fun sealClosedUnsaved() {
        shows("ll_yzsb", "OFFICIAL SEAL", "tv_close", "OFFICIAL SEAL")
        assertEquals(0, stored().size)
    }
}
