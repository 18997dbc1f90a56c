/*
 * Checks the home tab: paging and refreshing the jokes list against the local services server, the
 * web page opened from a joke, and the screen or tab each home tile leads to. launch opens the
 * main screen before every test, so each test starts on the home tab. The second test destroys the
 * main screen while a jokes request is still pending and expects no uncaught exception.
 */
package com.dormevo.scan.allround.ui.home

import android.app.Activity
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.camera.AllCameraNewActivity
import com.dormevo.scan.allround.ui.huoshan.page.AllFunctionalDisplayActivity
import com.dormevo.scan.allround.ui.mine.AllProtectActivity
import com.dormevo.scan.allround.ui.web.AllH5Activity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.openMain
import host.Host
import services.Services
import java.net.ServerSocket
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AllHomeFragmentTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun launch() {
        Host.prepare(temp.root)
        openMain()
    }

    @Test
    fun jokesPageRefreshAndOpenAndEveryTileOpensItsScreenOrTab() {
        val list = Host.find("rcv_everyday") as RecyclerView
        val refresh = Host.find("refreshLayout") as SmartRefreshLayout
        // The first page of jokes holds 20 items.
        assertEquals(20, list.adapter!!.itemCount)
        // With the services down, this load-more fails; the list must keep its 20 items and allow
        // a retry.
        Services.stop()
        refresh.autoLoadMore()
        Host.settle(1500)
        // Restarting on the same port, read back from the scan.services property, lets the retried
        // load-more reach the server and add 5 items, for 25.
        Services.start(URI(System.getProperty("scan.services")).port)
        refresh.autoLoadMore()
        Host.settle(1500)
        assertEquals(25, list.adapter!!.itemCount)
        // At 25 items no further load-more may start.
        assertFalse(refresh.autoLoadMore())
        refresh.autoRefresh()
        Host.settle(2000)
        // Refresh replaces the list with the first page again, so the count drops back to 20
        // rather than growing to 45.
        assertEquals(20, list.adapter!!.itemCount)
        Host.click("tv_today_history_title")
        val page = Host.top as AllH5Activity
        // The history title opens a web screen whose WebView loads a picture path under the
        // services base address.
        assertEquals(System.getProperty("scan.services") + "/jokes/pic/1.png",
            shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        page.finish()
        Host.settle()
        // Each entry pairs a tile id with the activity it must open and the contentType extra it
        // must carry. Where -1 is expected, it is the getIntExtra default, so those screens
        // receive no contentType at all.
        val tiles = listOf("ll_home0" to AllCameraNewActivity::class.java to 0, "ll_clsb" to AllCameraNewActivity::class.java to 7,
            "ll_yzsb" to AllCameraNewActivity::class.java to 8, "ll_home_rxmh" to AllFunctionalDisplayActivity::class.java to 11,
            "ll_home_nlbh" to AllFunctionalDisplayActivity::class.java to 14, "ll_gszh" to AllPhotoFormatListActivity::class.java to -1,
            "iv_mine" to AllProtectActivity::class.java to -1)
        // Destructuring splits each entry into the id-and-class pair and the expected extra.
        for ((tile, type) in tiles) {
            Host.click(tile.first)
            val opened: Activity = Host.top!!
            assertEquals(tile.first, tile.second, opened.javaClass)
            assertEquals(tile.first, type, opened.intent.getIntExtra("contentType", -1))
            opened.finish()
            Host.settle()
        }
        // The second tab replaces the home content, so the translation title appears and the home
        // header is gone.
        Host.click("ll_app_home2")
        assertTrue(Host.find("ly_translation_title") != null && Host.find("ll_home_top") == null)
    }

    @Test
    fun leavingTheMainScreenWhileTheJokesLoadDoesNotCrash() {
        val crashes = ArrayList<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // Port 0 lets the system pick a free port, and the property below points the app's
        // services base address at it.
        val server = ServerSocket(0) // takes the connection, never answers
        System.setProperty("scan.services", "http://127.0.0.1:${server.localPort}")
        // The activity goes through its whole lifecycle to destroy while the jokes request is
        // still open.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // Closing the socket makes the pending request fail after destroy, and the settle gives
        // that failure time to reach its callback.
        server.close()
        Host.settle(1500)
        // Any exception that reached the thread's handler during the callback would be collected
        // here.
        assertEquals(listOf<Throwable>(), crashes)
    }
}
