package com.dormevo.scan.allround.ui.home

import androidx.lifecycle.Observer

/** Observer of a view model's status: each posted tag reaches onSuccessChanged. */
abstract class StateObserver : Observer<String> {

    override fun onChanged(flag: String?) {
        onSuccessChanged(null, flag ?: "")
    }

    open fun onSuccessChanged(entity: Any?, flag: String) {
    }
}
