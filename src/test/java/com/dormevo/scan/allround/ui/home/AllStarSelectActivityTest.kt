/*
 * Opens the star sign list with a stored position and checks that it shows twelve rows with the
 * stored one marked. It then checks that tapping a row stores that row's position and closes the
 * screen.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.util.AllMmkvUtil
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AllStarSelectActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun prepare() = Host.prepare(folder.root)

    @Test
    fun showsTheTwelveSignsWithTheStoredOneMarkedAndStoresTheTappedOne() {
        AllMmkvUtil.set("star_position", 3)
        // The screen is started by its class name through setClassName.
        Host.start(Intent().setClassName(Host.app, "com.dormevo.scan.allround.ui.home.AllStarSelectActivity"), -1)
        Host.settle()
        assertEquals(12, (Host.find("recyclerView") as RecyclerView).adapter!!.itemCount)
        // Exactly one row shows the is_select mark, and its parent row's name shows which position
        // is marked; stored position 3 marks the row titled 白羊座.
        val mark = Host.views().single { Host.idName(it) == "is_select" }
        assertEquals("白羊座", (mark.parent as View).findViewById<TextView>(R.id.tv_star_name).text)

        Host.click("处女座")
        // Tapping the row 处女座 stores 8 under the same key.
        assertEquals(8, AllMmkvUtil.getInt("star_position"))
        // No activity is left on top, so the screen finished after the selection.
        assertNull(Host.top)
    }
}
