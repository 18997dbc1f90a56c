/*
 * Fills the base dialog's hooks with the failure layout, null enter and exit animations and a 0.8
 * width scale.
 */
package com.dormevo.scan.allround.ui.huoshan

import android.content.Context
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.ZMBaseDialog

/**
 * Tells that processing the picture failed.
 */
class AllRXMHFailDialog(context: Context) : ZMBaseDialog(context) {
    override fun getContentViewId() = R.layout.qt_dialog_rxmh_fail

    override fun init() {
        // Tapping the confirm text only dismisses the dialog and sends nothing back to whoever
        // showed it.
        findViewById<TextView>(R.id.tv_rxmh_fail_sure).setOnClickListener { dismiss() }
    }

    override fun setEnterAnim() = null

    override fun setExitAnim() = null

    override fun setWidthScale() = 0.8f
}
