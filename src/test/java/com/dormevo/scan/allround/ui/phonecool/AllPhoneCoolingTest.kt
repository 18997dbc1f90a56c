package com.dormevo.scan.allround.ui.phonecool

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.declineUpdate
import com.dormevo.scan.allround.util.AllMmkvUtil
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AllPhoneCoolingTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun prepare() = Host.prepare(folder.root)

    private fun text(id: String) = (Host.find(id) as? TextView)?.text?.toString()
    private fun colour(id: String) = (Host.find(id) as TextView).currentTextColor

    @Test
    fun coolingScansStoresTheTimeRestylesTheTabAndThenTakesTheShortPath() {
        Host.start(Intent(Host.app, MainActivity::class.java), -1)
        declineUpdate()
        Host.click("ll_four")
        assertEquals("当前手机温度36°，降温可缓解手机发热", text("tv_tem_tip"))
        assertEquals(Host.app.getColor(R.color.color_FA7A48), colour("tv_temp_one"))

        Host.click("tv_to_cooling")
        assertEquals("正在清理运行程序", text("tv_scan_tip"))
        val progress = LinkedHashSet<String>()
        repeat(18 * 4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Host.settle(0)
            text("tV_scan_progress")?.let { progress.add(it) }
        }
        assertEquals(listOf("20%", "25%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"), progress.toList())
        assertEquals("降温完成", text("tv_finish_tip"))
        assertTrue(System.currentTimeMillis() - AllMmkvUtil.getLong("start_cooling_time") < 60_000)

        Host.back()
        assertEquals(Host.app.getColor(R.color.color_593FFD), colour("tv_temp_one"))
        Host.click("tv_to_cooling")
        Host.settle(3500)
        assertEquals("刚刚已降温，无需重复降温", text("tv_finish_tip"))
    }

    @Test
    fun aCoolingScreenDestroyedMidRunOpensNoFinishScreen() {
        AllMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
        val screen = Robolectric.buildActivity(AllPhoneCoolingActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(screen.get()).nextStartedActivity)
    }
}
