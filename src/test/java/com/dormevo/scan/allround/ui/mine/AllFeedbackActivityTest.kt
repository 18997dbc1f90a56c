/*
 * Fills in the feedback form and checks each rule it enforces. Input is capped at 200 characters,
 * the phone number and blank content are checked, and the support contact is copied to the
 * clipboard. A valid submission must reach the local services server and close the screen. open
 * starts the feedback activity before the test.
 */
package com.dormevo.scan.allround.ui.mine

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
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
import org.robolectric.shadows.ShadowToast
import services.Services

@RunWith(RobolectricTestRunner::class)
class AllFeedbackActivityTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun open() {
        Host.prepare(temp.root)
        Host.start(Intent(Host.app, AllFeedbackActivity::class.java), -1)
        Host.settle()
    }

    @Test
    fun checkedFeedbackIsStoredAndTheContactIsCopied() {
        val screen = Host.top!!
        // Typing 250 characters raises the limit toast, and the counter stops at 200/200, so the
        // text is cut to 200.
        Host.type("et_idea", "x".repeat(250))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        assertEquals("200/200", (Host.find("tv_number") as TextView).text.toString())
        Host.type("et_idea", "识别太慢")
        // The counter follows the character count, so four characters show 4/200.
        assertEquals("4/200", (Host.find("tv_number") as TextView).text.toString())
        Host.click("tv_commit")
        // With content but no phone number, the phone check fails first.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Whitespace-only content counts as empty once a valid phone is present.
        Host.type("et_idea", "   ")
        Host.type("et_phone", "13800138000")
        Host.click("tv_commit")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        Host.click("tv_lxkf")
        Host.click("tv_kf")
        val clip = (Host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The clipboard holds the contact number copied from the support dialog.
        assertEquals("123456789", clip.getItemAt(0).text.toString())
        Host.click("iv_fock")
        // Closing the support dialog leaves the feedback screen open.
        assertFalse(screen.isFinishing)
        Host.type("et_idea", "识别太慢")
        Host.click("rb_gz")
        // Counting before the commit lets the check pick out only this submission among any
        // earlier ones.
        val before = Services.feedback().size
        Host.click("tv_commit")
        Host.settle(1000)
        val stored = Services.feedback().drop(before).single()
        assertEquals("识别太慢", stored.get("content").asString)
        // Choosing rb_gz sends feedbackType 3, and the typed content and phone are sent as they
        // were entered.
        assertEquals(3, stored.get("feedbackType").asInt)
        assertEquals("13800138000", stored.get("contactInformation").asString)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // A successful submission finishes the screen.
        assertTrue(screen.isFinishing)
    }
}
