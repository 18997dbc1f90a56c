/*
 * Tests the settings screen reached from the mine icon on the home screen. It covers the version
 * label, the push switch, the update check against local services, and the download that ends in
 * an install intent. It also covers the about and feedback rows, two-step account deletion, and
 * leaving or failing during an update. launch opens the main screen and taps iv_mine before each
 * test, so the settings screen is on top.
 */
package com.dormevo.scan.allround.ui.mine

import android.content.Intent
import android.os.Environment
import android.os.Looper
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.config.AllScanAC
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.ui.openMain
import com.dormevo.scan.allround.ui.camera.until
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AllProtectActivityTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun launch() {
        Host.prepare(temp.root)
        openMain()
        Host.click("iv_mine")
    }

    @Test
    fun versionPushUpdateDownloadAboutAndFeedback() {
        val settings = Host.top as AllProtectActivity
        assertEquals("V 1.0.0", (Host.find("tv_version") as android.widget.TextView).text.toString())
        Host.click("iv_check")
        // Tapping the check icon turns push off.
        assertFalse(AllScanAC.getInstance().push)
        Host.click("rl_update1")
        Host.settle(1000)
        // The services reply with version V9.9.9, shown in the update dialog.
        assertEquals("V9.9.9", (Host.find("tv_new_version") as android.widget.TextView).text.toString())
        Host.find("bt_update")!!.performClick()
        var installer: Intent? = null
        // The download runs off the main thread. Polling up to 200 times with 25 ms sleeps gives
        // about 5 seconds, and idling the main looper each time lets callbacks post their start.
        // Once an installer intent is found, the remaining passes do nothing.
        repeat(200) {
            if (installer == null) {
                Thread.sleep(25)
                shadowOf(Looper.getMainLooper()).idle()
                // Only the installer's hand-off counts; another screen started meanwhile is passed over.
                installer = shadowOf(settings).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }
            }
        }
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        for ((row, page) in listOf("rl_gywm" to AllAboutUsActivity::class.java, "rl_yjfk" to AllFeedbackActivity::class.java)) {
            Host.click(row)
            // The row id is the failure message, naming which row opened the wrong screen.
            assertEquals(row, page, Host.top!!.javaClass)
            Host.top!!.finish()
            Host.settle()
        }
    }

    @Test
    fun deletingTheAccountInTwoStepsClearsLocalDataAndClosesTheApp() {
        // A reference to the main screen is kept so it can be checked for finishing after the
        // stack drops it.
        val main = Host.stack.first { it.get() is MainActivity }.get()
        // The history is seeded so its clearing can be checked.
        AllMmkvUtil.set("history_manager", "[{\"id\":1}]")
        Host.click("rl_delete")
        Host.click("tv_sure")
        // The second tap confirms the deletion.
        Host.click("tv_sure")
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The 3.5 s settle covers the 3 s delay the toast announces.
        Host.settle(3500)
        assertFalse(AllAppConfig.isAgree())
        assertFalse(AllScanAC.getInstance().push)
        // The history key reads back as an empty string once cleared.
        assertEquals("", AllMmkvUtil.getString("history_manager"))
        assertTrue(main.isFinishing)
        // No activity is left once the app closes.
        assertEquals(null, Host.top)
    }

    @Test
    fun leavingBeforeTheUpdateReplyShowsNoOffer() {
        val settings = Host.top as AllProtectActivity
        Host.find("rl_update1")!!.performClick()
        // The settings screen is taken off the stack and driven to destroy before the update reply
        // arrives; the settle then lets the reply come in.
        Host.stack.removeAt(Host.stack.size - 1).pause().stop().destroy()
        Host.settle(1500)
        // The version dialog field stays null, so no offer was built after destroy.
        assertEquals(null, settings.mVersionDialogPSGX)
    }

    @Test
    fun updateDownloadsAndInstallsWithoutAnSdCard() {
        // With external storage unmounted, the download must still reach the install step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        Host.click("rl_update1")
        Host.settle(1000)
        Host.find("bt_update")!!.performClick()
        until { Host.handedOut.isNotEmpty() }
        assertEquals("application/vnd.android.package-archive", Host.handedOut.last().type)
    }

    @Test
    fun aFailedInstallGivesTheUpdateButtonsBack() {
        // checkActivities(true) makes starting an intent with no matching activity throw, so the
        // install hand-off fails.
        shadowOf(Host.app).checkActivities(true)
        Host.click("rl_update1")
        Host.settle(1000)
        Host.find("bt_update")!!.performClick()
        until { Host.find("bt_update") != null }
        assertTrue(Host.find("bt_update") != null)
        // After the failure the progress bar is gone and the update buttons are back.
        assertEquals(null, Host.find("number_progress_bar"))
    }
}
