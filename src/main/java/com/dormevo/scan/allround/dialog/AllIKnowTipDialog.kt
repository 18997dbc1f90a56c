/*
 * Single-button tip dialog: tapping confirm calls the registered OnClickListen, if any, and then
 * dismisses. There is no cancel button. The layout id and the 0.8 width scale are handed to
 * ZMBaseDialog through overrides.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.widget.TextView
import com.dormevo.scan.allround.R

class AllIKnowTipDialog(context: Context) : ZMBaseDialog(context) {

    var onClickListen: OnClickListen? = null
    override fun init() {
        findViewById<TextView>(R.id.i_know_confirm).setOnClickListener {
            onClickListen?.onClickConfrim()
            dismiss()
        }

    }

    fun setConfirmListen( onClickListen: OnClickListen){
        this.onClickListen = onClickListen
    }

    override fun getContentViewId(): Int {
        return R.layout.duod_dialog_i_know_tip
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface OnClickListen {
        fun onClickConfrim()
    }

}
