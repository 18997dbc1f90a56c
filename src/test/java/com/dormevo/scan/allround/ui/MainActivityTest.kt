/*
 * Drives the main screen through Host. Each test gets a fresh temporary folder and reaches the
 * main screen with the update offer already declined. The tests cover tab switching, exit on a
 * second back press, the launcher shortcuts and a failed token request.
 */
package com.dormevo.scan.allround.ui

import android.content.Intent
import android.content.pm.ShortcutManager
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.ui.camera.AllCameraNewActivity
import com.dormevo.scan.allround.ui.camera.until
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import services.Services

/** Answers the main screen's update offer (the stand-in offers 9.9.9) as a user would: 暂不更新. */
fun declineUpdate() {
    // Polls because the offer appears some time after launch. until gives up quietly, so the click
    // assertion below is what reports a missing offer.
    until { Host.find("bt_noupdate") != null }
    assertTrue("no update offer on the main screen", Host.click("bt_noupdate"))
}

/** The main screen as a returning user reaches it from the launcher: agreement given, splash, update offer declined. */
fun openMain() {
    AllAppConfig.saveAgreement(true)
    Host.launcher()
    // Lets the splash run long enough to hand over to the main screen before the offer is looked
    // for.
    Host.settle(3500)
    declineUpdate()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun launch() {
        Host.prepare(temp.root)
        openMain()
    }

    @Test
    fun eachTabShowsItsPageEveryTimeAndBackTwiceExits() {
        val main = Host.top as MainActivity
        // Maps each tab button to a view that appears only on that tab's page. The check below
        // requires that exactly the clicked tab's page is present.
        val pages = mapOf("ll_one" to "ll_home_top", "ll_two" to "iv_sort", "ll_three" to "ly_translation_title", "ll_four" to "tv_to_cooling")
        // Tabs are revisited out of order, so each page must reappear after being left, not just
        // show the first time.
        for (tab in listOf("ll_two", "ll_one", "ll_four", "ll_three", "ll_two", "ll_one")) {
            Host.click(tab)
            pages.forEach { (t, page) -> assertEquals("$tab: $page", t == tab, Host.find(page) != null) }
        }
        // The first back press only shows a toast and keeps the activity. The second finishes it
        // and leaves no top activity.
        Host.back()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        Host.back()
        assertTrue(main.isFinishing)
        assertNull(Host.top)
    }

    @Test
    fun shortcutsOpenTheCameraWithTheirTypeOrTheTranslateTab() {
        val shortcuts = Host.app.getSystemService(ShortcutManager::class.java).dynamicShortcuts
            .associate { it.shortLabel.toString() to it.intent!! }
        assertEquals(setOf("文字识别", "证件扫描", "拍照翻译", "文档扫描"), shortcuts.keys)
        // Clearing the token flag first means the later hasGotToken assertion shows that opening
        // the camera shortcuts obtained a token.
        AllAppConfig.gotTOKEN = false
        // Each camera shortcut must pass its own contentType: 2 for one label, 0 for the other. A
        // result of -1 would mean the extra is missing.
        for ((label, type) in listOf("文字识别" to 2, "文档扫描" to 0)) {
            Host.start(shortcuts[label]!!, -1)
            Host.settle()
            val camera = Host.top as AllCameraNewActivity
            assertEquals(type, camera.intent.getIntExtra("contentType", -1))
            camera.finish()
            Host.settle()
        }
        assertTrue(AllAppConfig.hasGotToken())
        // The translate shortcut opens no camera. It must land on the main screen with the
        // translate page shown and the home page gone.
        Host.start(shortcuts["拍照翻译"]!!, -1)
        Host.settle()
        assertTrue(Host.top is MainActivity)
        assertTrue(Host.find("ly_translation_title") != null && Host.find("ll_home_top") == null)
    }

    @Test
    fun aFailedTokenRequestShowsItsToastAndStillAnswersItsListener() {
        // With the token cleared and services stopped, the token request made for the TextScan
        // intent fails.
        AllAppConfig.gotTOKEN = false
        Services.stop()
        Host.start(Intent(Host.app, MainActivity::class.java).putExtra("intent", "TextScan"), -1)
        Host.settle(1000)
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        assertTrue(Host.top is MainActivity)
        val results = ArrayList<Boolean?>()
        // A direct initOcr call after that failure must still call back exactly once, with false,
        // and no token may be recorded.
        AllOcrUtilSup.initOcr(Host.app, object : AllOcrUtilSup.InitListener {
            override fun onResult(result: Boolean?) {
                results.add(result)
            }
        })
        Host.settle(1000)
        assertEquals(listOf(false), results)
        assertFalse(AllAppConfig.hasGotToken())
    }
}
