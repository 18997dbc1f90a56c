package com.dormevo.scan.allround.ui.splash

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.web.AllWebActivity
import com.dormevo.scan.allround.util.AllMmkvUtil
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityZsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() = Host.prepare(folder.root)

    @Test
    fun agreeingFetchesTheKeysAndOpensTheMainScreenAndLaterLaunchesSkipTheDialog() {
        Host.launcher()
        Host.settle()
        assertTrue(Host.click("tv_agree"))
        Host.settle(3500)
        assertTrue(Host.top is MainActivity)
        assertTrue(AllMmkvUtil.getString("baidu_ak").isNotEmpty())
        Host.launcher()
        Host.settle()
        assertNull(Host.find("tv_agree"))
        Host.settle(3500)
        assertTrue(Host.top is MainActivity)
    }

    @Test
    fun decliningClosesTheAppAndThePolicyLinkOpensThePolicyPage() {
        Host.launcher()
        Host.settle()
        val agreement = Host.find("tv_agreement") as TextView
        val links = (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java)
        links[0].onClick(agreement)
        Host.settle()
        val web = Host.top as AllWebActivity
        val loaded = shadowOf(web.findViewById<WebView>(com.dormevo.scan.allround.R.id.webView)).lastLoadedUrl
        assertEquals(AllMmkvUtil.getString("privacy_agreement"), loaded)
        assertTrue(loaded.contains("127.0.0.1"))
        Host.back()
        assertNotNull(Host.find("tv_cancel"))
        Host.click("tv_cancel")
        assertNull(Host.top)
    }
}
