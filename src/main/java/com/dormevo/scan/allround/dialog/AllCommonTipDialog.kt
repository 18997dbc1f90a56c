/*
 * Shows a tip with a title, a content text and confirm and cancel buttons on top of ZMBaseDialog.
 * The constructor only stores its arguments. The init override then wires each button to call its
 * listener and dismiss, and fills the views from the stored values. The listeners are read when a
 * button is clicked, so they can be set after construction. setTitle, setContentText and
 * setContent write straight to the views and replace what init put there.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dormevo.scan.allround.R

class AllCommonTipDialog(
        context: Context, title: String, content: String, isShowCancle: Boolean = true,  mConfirm: String? = null
) : ZMBaseDialog(context) {
    /**
     * Both listeners are called with safe calls, so leaving one null makes its button just dismiss
     * the dialog.
     */
    var onClickListen: OnClickListen? = null
    var onClickCancleListen: OnCancleClickListen? = null
    private val contentViewId = R.layout.duod_dialog_common_tip

    private var mTitle = ""
    private var mContent = ""
    private var mConfirm : String? = null
    private var isShowCancle = true

    init {
        this.mTitle = title
        this.mContent = content
        this.mConfirm = mConfirm
        this.isShowCancle = isShowCancle
    }


    override fun getContentViewId(): Int {
        return contentViewId
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            onClickCancleListen?.onClickCancle()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onClickListen?.onClickConfrim()
            dismiss()
        }
        // An empty title hides the title view instead of showing a blank row.
        if (mTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = mTitle
        }
        mContent?.let {
            findViewById<TextView>(R.id.tv_content).text = it
        }
        // Passing false for isShowCancle hides the cancel button, which leaves confirm as the only
        // way to close the dialog.
        if(!isShowCancle){
            findViewById<TextView>(R.id.tv_cancle).visibility = View.GONE
        }
        // A null mConfirm keeps whatever label the layout gives the confirm button.
        mConfirm?.let { findViewById<TextView>(R.id.tv_confirm).text = mConfirm }
    }

    fun setCancleListen(onClickListen: OnCancleClickListen) {
        this.onClickCancleListen = onClickListen
    }

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    /**
     * Replaces the content text.
     */
    fun setContentText(tip: String) {
        findViewById<TextView>(R.id.tv_content).text = tip
    }

    fun setContent(title: String, content: String) {
        setTitle(title)
        setContentText(content)
    }


    /**
     * Null is the only value a Nothing? return type allows, so this dialog supplies no enter or
     * exit animator.
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Declared as fun interfaces, so a caller can pass a lambda to setConfirmListen or
     * setCancleListen.
     */
    fun interface OnClickListen {
        fun onClickConfrim()
    }

    fun interface OnCancleClickListen {
        fun onClickCancle()
    }

}
