/*
 * Observer of photo path lists that ignores every change.
 */
package com.dormevo.scan.allround.ui.camera

import androidx.lifecycle.Observer

object PhotoListObserver: Observer<List<String>> {
    override fun onChanged(t: List<String>) {
        // 无需处理
    }
}
