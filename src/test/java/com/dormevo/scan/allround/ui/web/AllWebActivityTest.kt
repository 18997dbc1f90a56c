package com.dormevo.scan.allround.ui.web

import android.webkit.WebView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.ui.openMain
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AllWebActivityTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun launch() {
        Host.prepare(temp.root)
        openMain()
        Host.click("iv_mine")
    }

    private fun loaded() = shadowOf(Host.top!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun policyPagesLoadTheAddressesFromTheProtocolConfig() {
        AllMmkvUtil.set("privacy_agreement", "")
        Host.click("rl_ys")
        Host.settle(1000)
        assertEquals(System.getProperty("scan.services") + "/pages/privacy.html", loaded())
        Host.top!!.finish()
        Host.settle()
        Host.click("rl_invite1")
        Host.settle(1000)
        assertEquals(System.getProperty("scan.services") + "/pages/user.html", loaded())
    }
}
