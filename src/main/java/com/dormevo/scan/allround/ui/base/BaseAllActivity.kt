package com.dormevo.scan.allround.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dormevo.scan.allround.util.ActivityUtil
import com.gyf.immersionbar.ImmersionBar

abstract class BaseAllActivity : AppCompatActivity() {

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    /** Runs after the activity is created, before its layout is set. */
    open fun beforeContent() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtil.getInstance().addActivity(this)
        beforeContent()
        setContentView(setLayoutId())
        // Transparent status bar with dark icons; screens pad their title bars below it.
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
    }
}
