/*
 * Shows a modal agreement dialog whose notice text carries two tappable titles that open web
 * pages, and whose two buttons report the user's choice through AgreementCallBack and then dismiss
 * the dialog. The companion's showAgreementDialog builds the dialog for an activity, attaches the
 * callback, records the activity as owner and shows it. onKeyDown later uses that owner to finish
 * the activity when back is pressed. Helper opens the pages by passing AllWebHelper the keys
 * "privacy_agreement" and "user_agreement", which are the same keys the splash screen stores
 * agreement URLs under.
 */
package com.dormevo.scan.allround.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.web.AllWebHelper
import com.dormevo.scan.allround.util.AllSpanUtils

/**
 * 用户协议弹窗
 */
class AllAgreementDialog : Dialog {

    /**
     * Both button handlers call this with !!, so it must be assigned before the user taps;
     * showAgreementDialog sets it before show().
     */
    private var mCallBack: AgreementCallBack? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * 用户协议回调
     */
    interface AgreementCallBack {
        //同意
        fun onAgree()

        //延迟决定
        fun onDelay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature has to be removed before setContentView, because Android rejects
        // window feature requests after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.duod_app_splash_dialog_agreement_sup)
        // Touches outside do not close the dialog, so it ends only through the two buttons or the
        // back key.
        setCanceledOnTouchOutside(false)
        // The transparent window background stops the default dialog frame from drawing, so only
        // the layout's own content is visible.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //宽度
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        //初始化界面
        initView()

    }

    private fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)

        tvTitle.text = "欢迎使用${context.getString(R.string.app_name)}"
        // A highlight color of 0 stops a tinted box from flashing over a link when it is tapped.
        findViewById<TextView>(R.id.tv_agreement)!!.highlightColor = 0
        // Builds the notice as one spannable text in which the two bracketed titles are tappable
        // and tinted.
        AllSpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showPrivacy(context)
                }

                // Forcing the color and the underline here keeps each link styled the same way
                // regardless of the TextView's default link color.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("和")
            .append("《用户服务协议》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()


        findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener {
                // The callback runs before dismiss, so the caller decides what happens next; the
                // splash implementation finishes its activity.
                mCallBack!!.onDelay()
                dismiss()
            }

        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            mCallBack!!.onAgree()
            dismiss()
        }
    }

    fun setCallBack(mCallBack: AgreementCallBack?) {
        this.mCallBack = mCallBack
    }

    object Helper {

        fun showPrivacy(context: Context) {
            AllWebHelper.showWeb(
                context,
                "privacy_agreement",
                "隐私政策",
                1
            )
        }

        fun showAgreement(context: Context) {
            AllWebHelper.showWeb(
                context,
                "user_agreement",
                "用户协议",
                1
            )
        }

    }

    companion object {
        /**
         * If activity is null, no dialog is created or shown and the callback never fires.
         */
        fun showAgreementDialog(activity: Activity?, back: AgreementCallBack?) {
            val appPrivacyDialog = if (activity != null) {
                AllAgreementDialog(activity)
            } else {
                null
            }
            appPrivacyDialog?.let {
                it.setCallBack(back)
                // The owner activity set here is the one onKeyDown finishes when back is pressed.
                it.ownerActivity = activity!!
                it.show()
            }
        }
    }

    /**
     * Every key returns true, so nothing reaches the default Dialog handling; back closes the
     * owner activity instead of only the dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

}
