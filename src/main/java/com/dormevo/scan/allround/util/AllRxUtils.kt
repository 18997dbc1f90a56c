package com.dormevo.scan.allround.util

import android.view.View

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

import rx.functions.Action1

object AllRxUtils {


      /**
       * Taps at 0 s, 1.5 s and 2.5 s deliver events at 0 s and 2.5 s only.
       */
      fun doubleClick(view: View, onEvent:OnEvent) {
        // 2 秒内只响应第一次点击
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS).subscribe(
            object  : Action1<Void?> {
            override fun call(vo:Void?) {
                onevent
                onEvent.onEventClick()
            }
        })

    }

    interface OnEvent{
        fun onEventClick()
    }

    private var onevent: OnEvent?=null
}
