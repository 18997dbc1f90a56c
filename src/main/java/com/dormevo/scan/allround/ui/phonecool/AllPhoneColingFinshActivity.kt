/*
 * Shows the cooling result screen. The top bar is padded under the status bar, back closes the
 * screen, and the tip text depends on the intent's "type" extra.
 */
package com.dormevo.scan.allround.ui.phonecool

import android.os.Bundle

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.AllStatusBarUtil

import kotlinx.android.synthetic.main.activity_phone_cooling_finish.*

/**
 * 降温完成: type 1 = just cooled, 0 = already cooled within the last 30 minutes.
 */
class AllPhoneColingFinshActivity : BaseAllActivity() {

    override fun setLayoutId(): Int = R.layout.activity_phone_cooling_finish

    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, rl_top)
        iv_back.setOnClickListener { finish() }
        // A missing extra reads as 1, which shows the just-cooled text; any other value gives the
        // already-cooled text.
        tv_finish_tip.text = if (intent.getIntExtra("type", 1) == 1) "降温完成" else "刚刚已降温，无需重复降温"
    }

    override fun initData() {
    }
}
