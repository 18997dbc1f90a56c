/*
 * Shows an about screen with a fixed title, the app's version name prefixed with V, and a back
 * button that closes it; the layout reaches the base activity through setLayoutId.
 */
package com.dormevo.scan.allround.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.AllAppUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil

class AllAboutUsActivity : BaseAllActivity() {

    override fun initData() {
        AllStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        AllStatusBarUtil.darkMode(this, false)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // A version name of 1.2.0 displays as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${AllAppUtils.getAppVersionName()}"
    }

    override fun initView(savedInstanceState: Bundle?) {
        // finish closes only this activity, so the user returns to the previous screen.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_about_us_sup
    }
}
