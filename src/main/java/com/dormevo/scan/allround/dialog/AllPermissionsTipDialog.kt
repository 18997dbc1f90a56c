/*
 * Tip dialog at 0.8 of the screen width with no enter or exit animation. The setting button calls
 * the registered listener's sure() and then dismisses, while cancel only dismisses.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.widget.TextView
import com.dormevo.scan.allround.R

class AllPermissionsTipDialog(context: Context) : ZMBaseDialog(context) {
    override fun getContentViewId() = R.layout.duod_dialog_permission_tip_zm
    var listener: OnSelectQuitListener? = null
    var tcontext: Context? = context
    interface OnSelectQuitListener {
        fun sure()

    }

    override fun init() {
        findViewById<TextView>(R.id.bt_setting).setOnClickListener {

            // With no listener set, the setting button only closes the dialog.
            if (listener != null) listener!!.sure()

            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancle)
            .setOnClickListener {
                dismiss()
            }
    }

    // 设置出去和进去的效果
    override fun setExitAnim()=null
    override fun setEnterAnim()=null
    // 设置窗口宽度所占屏幕的比例
    override fun setWidthScale() = 0.8f


    // 实现一个接口传回用户选择的结果是否为确定
    // 就像点击监听一样

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }


}
