/*
 * Pages through a list of recognised text inside a dialog fragment. viewCreated shows the page at
 * index and wires four buttons, and showPage fills the text and a page counter from words and
 * index. index is the only state. The previous and next buttons keep it within 0..words.size-1 and
 * report to listener only when it actually moved.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.WordsResultBean

/**
 * Shows the recognised text page by page; the buttons report 0 back, 1 save, 3 previous page,
 * 4 next page.
 */
class AllIdentifyTextDialog(val mContext: Context, val words: MutableList<WordsResultBean>) : AllCommonDialog() {
    var listener: OnSelectActionListener? = null
    private var index = 0

    override fun getLayoutId() = R.layout.duod_dialog_identify_text

    override fun setWidthScale() = 0.9f

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        showPage(view)
        view.findViewById<View>(R.id.tv_back).setOnClickListener { listener?.sure(0) }
        view.findViewById<View>(R.id.tv_save).setOnClickListener { listener?.sure(1) }
        view.findViewById<View>(R.id.tv_pre).setOnClickListener {
            if (index > 0) {
                index--
                showPage(view)
                listener?.sure(3)
            }
        }
        view.findViewById<View>(R.id.tv_next).setOnClickListener {
            if (index < words.size - 1) {
                index++
                showPage(view)
                listener?.sure(4)
            }
        }
    }

    private fun showPage(view: View) {
        // With an empty list, getOrNull gives null, so the text is blank and the counter reads
        // 1/0.
        view.findViewById<TextView>(R.id.tv_content).text = words.getOrNull(index)?.words ?: ""
        view.findViewById<TextView>(R.id.tv_page).text = "${index + 1}/${words.size}"
    }

    fun setOnSelectButtonListener(listener: OnSelectActionListener?) {
        this.listener = listener
    }

    interface OnSelectActionListener {
        fun sure(type: Int)
    }
}
