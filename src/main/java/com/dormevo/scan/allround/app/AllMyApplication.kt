/*
 * Sets up the application when the process starts. onCreate saves the application in CONTEXT, then
 * starts Koin with appModule, so both are ready before any activity is created.
 */
package com.dormevo.scan.allround.app

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

open class AllMyApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        startKoin {
            androidContext(this@AllMyApplication)
            modules(appModule)
        }
    }

    /**
     * Called once the user has agreed to the privacy policy.
     */
    fun initSDK() {
    }
}
