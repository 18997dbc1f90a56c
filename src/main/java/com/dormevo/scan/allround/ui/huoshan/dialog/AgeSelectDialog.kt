/*
 * Shows an age picker as a wheel of the strings "5" to "70". The wheel's selection callback parses
 * the chosen item into currentAge. The confirm button passes that value to the registered listener
 * and then dismisses, while cancel only dismisses.
 */
package com.dormevo.scan.allround.ui.huoshan.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.ZMBaseDialog
import com.dormevo.scan.allround.ui.huoshan.view.WheelView

class AgeSelectDialog(context: Context) : ZMBaseDialog(context) {

    var listener //选择确定的监听
            : OnSelectQuitListener? = null

    /**
     * Holds 66 entries, and index i holds age i + 5, so setSelection(25) points at "30".
     */
    var dataList = (5..70).map { it.toString() }
    /**
     * Changes only through the wheel's onSelected callback, so it stays 5 until that callback
     * fires.
     */
    var currentAge = 5
    var tcontext: Context = context


    override fun getContentViewId(): Int {
        return R.layout.dialog_age_select
    }

    override fun init() {
        //设置滚轮数据
        findViewById<WheelView>(R.id.scroll_age_select_age).setItems(dataList)

        findViewById<WheelView>(R.id.scroll_age_select_age)
            .onWheelViewListener = object : WheelView.OnWheelViewListener() {
            override fun onSelected(index: Int, item: String) {
                currentAge = item.toInt()
            }
        }

        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            // With no listener set, confirm still dismisses but reports no age.
            if (listener != null) {
                listener!!.sure( currentAge)
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener {
            dismiss()
        }

    }


    override fun setEnterAnim(): Nothing? = null


    override fun setExitAnim(): Nothing? = null


    override fun setWidthScale(): Float {
        return 0.8f
    }


    interface OnSelectQuitListener {
        fun sure( age: Int)
    }


    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }


    fun setSelection(position: Int) {
        findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(position)
    }


}
