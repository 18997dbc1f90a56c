/*
 * Throttles view clicks before forwarding them to a listener, and runs suspending work on an IO
 * thread with a completion callback on the main thread.
 */
package com.dormevo.scan.allround.util

import android.view.View

import com.jakewharton.rxbinding.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking

import java.util.concurrent.TimeUnit

import rx.functions.Action1

object AllRxUtils {


      fun doubleClick(view: View, onEvent:OnEvent) {
        // 2 秒内只响应第一次点击
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS).subscribe(
            object  : Action1<Void?> {
            override fun call(vo:Void?) {
                onEvent.onEventClick()
            }
        })

    }

    /**
     * Runs [work] on an IO thread, then [done] on the main thread; T names the work's kind only.
     */
    fun <T> dataToService(work: suspend () -> Unit, done: () -> Unit) {
        // runBlocking makes the suspend work a blocking callable for the IO scheduler; if work
        // throws, the stack trace is printed and done is not called.
        Observable.fromCallable { runBlocking { work() } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done() }, { it.printStackTrace() })
    }

    interface OnEvent{
        fun onEventClick()
    }
}
