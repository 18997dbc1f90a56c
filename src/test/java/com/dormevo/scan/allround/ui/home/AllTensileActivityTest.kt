/*
 * Sends a two-colour picture through the picture restore flow and checks the stored result. The
 * picture is picked from the home tile and passes through each processing step. The stored result
 * must show the expected colours at two points and must take a new name, both in the database and
 * on screen. stored and text come from the camera test package and read the database records and a
 * view's text.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.declineUpdate
import com.dormevo.scan.allround.ui.camera.stored
import com.dormevo.scan.allround.ui.camera.text
import com.dormevo.scan.allround.ui.camera.until
import com.google.gson.Gson
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AllTensileActivityTest {
    @get:Rule val temp = TemporaryFolder()

    @Test
    fun pickedPictureIsRestoredShownStoredAndRenamed() {
        val gallery = temp.newFolder()
        Host.prepare(gallery)
        AllAppConfig.saveAgreement(true)
        // A 40 by 20 white bitmap whose left 20 columns are painted black, so the pixels at x 5
        // and x 35 fall in different halves.
        val left = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE); for (y in 0 until 20) for (x in 0 until 20) setPixel(x, y, Color.BLACK) }
        File(gallery, "p.png").outputStream().use { left.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Host.start(Intent(Host.app, MainActivity::class.java), -1)
        declineUpdate()
        Host.settle()
        Host.click("ll_txhf")
        Host.click("iv_choose_state")
        Host.click("tv_next_step")
        Host.settle(1000)
        // This step is clicked by its label rather than an id.
        Host.click("下一步")
        // The result screen is reached once the right-hand action reads 重命名.
        until { text("tv_right") == "重命名" }
        Host.settle()
        // Exactly one record exists and it holds exactly one image path.
        val restored = BitmapFactory.decodeFile(Gson().fromJson(stored().single().images, Array<String>::class.java).single())
        // The stored image is expected to be white at (5, 10) and black at (35, 10).
        assertEquals(listOf(Color.WHITE, Color.BLACK), listOf(restored.getPixel(5, 10), restored.getPixel(35, 10)))
        // The extra wait comes before the rename action is used.
        Host.settle(1500)
        Host.click("重命名")
        Host.type("tv_content", "恢复图")
        Host.click("tv_confirm")
        Host.settle()
        // The rename updates the stored record's title as well as the screen title.
        assertEquals("恢复图", stored().single().title)
        assertEquals("恢复图", text("tv_title"))
    }
}
