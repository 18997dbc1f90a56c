package com.dormevo.scan.allround.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

abstract class BaseAllActivity : AppCompatActivity() {

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        // Transparent status bar with dark icons; screens pad their title bars below it.
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        initView(savedInstanceState)
        initData()
    }
}
