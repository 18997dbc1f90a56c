/*
 * Asks the user to confirm cancelling their account, in two wordings chosen by step. Step 1 reads
 * as a final confirmation, and any other step reads as a warning. Each wording marks its key
 * phrase with a colored font span parsed by Html.fromHtml. The sure button calls onClickAgree and
 * then dismisses, while cancel only dismisses.
 */
package com.dormevo.scan.allround.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ext.click

class AllDeleteDialog(context: Context, step: Int) : ZMBaseDialog(context) {
    var onClickListen: OnClickListen? = null
    private var step = step


    fun setSurekListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    override fun init() {
        // Only a step of exactly 1 gets the confirmation wording. Any other value, such as 0 or 2,
        // falls to the warning branch.
        if (step == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(
                "我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，" +
                        "一旦删除将不可恢复，请确认是否注销"
            )
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(
                "注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理"
            )
        }

        // The listener runs before dismiss, so it still sees the dialog open when it is called.
        findViewById<TextView>(R.id.tv_sure).click {
            onClickListen?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.duod_dialog_delete
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * This is a plain interface, not a fun interface, so a Kotlin caller passes an object
     * expression rather than a lambda.
     */
    interface OnClickListen {
        fun onClickAgree()
    }

}
