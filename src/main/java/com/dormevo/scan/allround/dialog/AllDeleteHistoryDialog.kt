/*
 * Asks the user to confirm deleting history in a plain Dialog styled with UpdateDialog. onCreate
 * sets the layout and lets back or an outside touch cancel it. It also centers the window on a
 * transparent background before it wires both buttons. OK calls the listener's sure and then
 * dismisses, while cancel only dismisses.
 */
package com.dormevo.scan.allround.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.dormevo.scan.allround.R

class AllDeleteHistoryDialog(val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {

    var listener: OnSelectButtonListener? = null

    private fun initView() {
        findViewById<View>(R.id.btn_cancel).setOnClickListener(mClickListener())
        findViewById<View>(R.id.btn_ok).setOnClickListener(mClickListener())

    }

    /**
     * Each button gets its own instance of this listener, and it chooses what to do by the clicked
     * view's id.
     */
    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_cancel -> dismiss()
                R.id.btn_ok -> {
                    listener?.sure()
                    dismiss()
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.duod_dialog_delete_history_sup)
        this.setCanceledOnTouchOutside(true)
        this.setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER
        // The transparent window background leaves only the layout's own drawing visible around
        // the content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()

    }

    interface OnSelectButtonListener {
        fun sure()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }


}
