package com.dormevo.scan.allround.app

import com.dormevo.scan.allround.dao.AppDatabase
import org.koin.core.context.stopKoin

/** Robolectric makes a new Application for every test: Koin and the Room database start afresh. */
class TestAllMyApplication : AllMyApplication() {
    override fun onCreate() {
        stopKoin()
        AppDatabase.instance?.close()
        AppDatabase.instance = null
        super.onCreate()
    }
}
