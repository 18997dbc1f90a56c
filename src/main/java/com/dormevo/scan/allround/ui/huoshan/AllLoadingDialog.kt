/*
 * Fills the base dialog's hooks with the loading layout, an empty init step, null enter and exit
 * animations and a 0.6 width scale.
 */
package com.dormevo.scan.allround.ui.huoshan

import android.content.Context
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.ZMBaseDialog

/**
 * Spinner shown while a picture is being processed.
 */
class AllLoadingDialog(context: Context) : ZMBaseDialog(context) {
    override fun getContentViewId() = R.layout.qt_dialog_loading

    override fun init() {
    }

    override fun setEnterAnim() = null

    override fun setExitAnim() = null

    override fun setWidthScale() = 0.6f
}
