/*
 * Confirmation dialog for withdrawing consent to the privacy policy and user agreement. The sure
 * button notifies OnClickListen and then dismisses, while cancel only dismisses. The body text is
 * built from fixed segments, with the app name read from resources and inserted three times. A
 * listener must be set before the user taps sure, because a null listener is skipped silently.
 */
package com.dormevo.scan.allround.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ext.click
import com.dormevo.scan.allround.util.AllSpanUtils

class AllDeleteUserDialog(context: Context) : ZMBaseDialog(context) {

    var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int {
        return R.layout.duod_dialog_delete_user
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

    override fun init() {
        findViewById<TextView>(R.id.tv_sure).click {
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            onClickListen?.onClickSure()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }

        // Since the name comes from R.string.app_name, the text follows whatever that resource
        // holds.
        AllSpanUtils.with(findViewById<TextView>(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    fun setSureListen( onClickListen: OnClickListen){
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickSure()
    }
}
