/*
 * Fragment-based confirmation for clearing recent records. The clean button only forwards to
 * OnAllCleanListener and does not dismiss the dialog, while cancel dismisses it. Buttons are wired
 * in viewCreated because requireView throws until the fragment's view exists.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dormevo.scan.allround.R

class AllHomeCleanDialog(val mContext: Context? = null) : AllCommonDialog() {
    var listener: OnAllCleanListener? = null

    override fun getLayoutId() = R.layout.duod_dialog_clear_recent_records

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_home_clean).setOnClickListener {
            listener?.cleanAllRecords()
        }
        requireView().findViewById<TextView>(R.id.tv_home_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the dialog window is built.
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    fun setOnAllCleanListener(listener: OnAllCleanListener?) {
        this.listener = listener
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    interface OnAllCleanListener {
        fun cleanAllRecords()
    }
}
