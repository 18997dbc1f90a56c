package com.dormevo.scan.allround.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ZMBaseViewModel : ViewModel() {

    /**
     * Runs on the main thread in viewModelScope, from the next turn of the main loop, so a caller
     * observes the result after the call however fast it comes; a failure is logged and ends only
     * this call.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(Dispatchers.Main) {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
