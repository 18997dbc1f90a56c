/*
 * Collects user feedback. The screen tracks the selected category in feedbackType and shows a
 * character count. On commit it checks the phone and content, then packs them with the app version
 * and device id into an AllSupFeedbackBean for the view model. The outcome comes back through the
 * view model's getFeedback() stream, observed in startObserve, which shows the message and closes
 * the screen. A separate contact dialog lets the user copy a fixed string to the clipboard.
 */
package com.dormevo.scan.allround.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllSupFeedbackBean
import com.dormevo.scan.allround.ext.isMobileNO
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.util.AllAppUtils
import com.dormevo.scan.allround.util.AllDeviceUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllStringUtils
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.vm.ZMFeedbackViewModelSup

import kotlinx.android.synthetic.main.duod_activity_feedback_sup.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

class AllFeedbackActivity : BaseAllVMActivity<ZMFeedbackViewModelSup>() {

    /**
     * Created on the first showContact call and reused after that, so its content and listeners
     * are rebound on the same instance each time.
     */
    var mDialog: Dialog? = null
    /**
     * Category code sent with the feedback: 1, 2, 3 or 99 depending on the checked radio button.
     * It starts at 1, matching rb_jy, so a group the user never touches still submits 1.
     */
    var feedbackType = 1

    override fun initVM(): ZMFeedbackViewModelSup {
        // Resolved through Koin's getViewModel, which ties the instance to this activity.
        return getViewModel()
    }

    private fun showContact() {
        if (mDialog == null) {
            mDialog = Dialog(this, R.style.DialogTheme2)
        }
        // Setting the content view on every call rebuilds the dialog's views, which is why the
        // close and copy listeners below are attached again each time.
        mDialog!!.setContentView(R.layout.duod_dialog_kf_sup)
        val ivClose = mDialog!!.findViewById<View>(R.id.iv_fock)
        ivClose.setOnClickListener {
            mDialog!!.dismiss()
        }
        val ivLink = mDialog!!.findViewById<View>(R.id.tv_kf)
        ivLink.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("Label", "123456789")
            clipboard!!.setPrimaryClip(clip)
            Toast.makeText(getApplication(), "复制成功", Toast.LENGTH_SHORT).show()
        }
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_feedback_sup
    }


    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        AllStatusBarUtil.darkMode(this, false)
        iv_back.setOnClickListener {
            finish()
        }
        tv_title.text = "意见反馈"
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The warning checks the raw length, spaces included, while the counter below uses
                // the trimmed length, so "  abc " is 6 characters long but shows 3/200.
                if (et_idea.text.length>=200){
                    AllToastUtils.showShort("已达到最大输入限制")
                }
                val editTextStr: String = et_idea.text.toString().trim()
                // When the trimmed text is empty the counter is not updated, so it keeps its last
                // value after the field is cleared.
                if (editTextStr.isNotEmpty()) {
                    tv_number.text = (et_idea.text.toString().trim().length).toString() + "/200"
                }
            }
        })
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        // Each branch sets the category code and highlights only the checked button with
        // color_383838, greying the other three.
        rg_feedback.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    rb_jy.setTextColor(resources.getColor(R.color.color_383838))
                    rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                    rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                    rb_qt.setTextColor(resources.getColor(R.color.color_888888))
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                    rb_ts.setTextColor(resources.getColor(R.color.color_383838))
                    rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                    rb_qt.setTextColor(resources.getColor(R.color.color_888888))
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                    rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                    rb_gz.setTextColor(resources.getColor(R.color.color_383838))
                    rb_qt.setTextColor(resources.getColor(R.color.color_888888))
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                    rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                    rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                    rb_qt.setTextColor(resources.getColor(R.color.color_383838))
                }
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
        tv_commit.setOnClickListener {
            // The phone must be exactly 11 characters of untrimmed text and pass isMobileNO;
            // otherwise a toast is shown and nothing is sent.
            if ((et_phone.text.toString().length == 11 && et_phone.text.toString()
                    .isMobileNO()).not()
            ) {
                AllToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }
            // Content counts as empty if nothing remains after trimming every character at or
            // below a space; the phone is checked again the same way.
            if (AllStringUtils.isEmpty(et_idea.text.toString().trim { it <= ' ' }) || AllStringUtils.isEmpty(
                    et_phone.text.toString().trim { it <= ' ' }
                ) || et_phone.text.toString().length != 11
            ) {
                AllToastUtils.showShort("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            // A new bean is built on each click, so every tap that passes validation makes its own
            // submitFeedback call.
            val feedbackBean = AllSupFeedbackBean()
            feedbackBean.appSource = "smqns"
            feedbackBean.appVersion = AllAppUtils.getAppVersionName()
            feedbackBean.deviceId = AllDeviceUtils.getUniqueDeviceId()
            feedbackBean.content = et_idea.text.toString().trim { it <= ' ' }
            feedbackBean.contactInformation = et_phone.text.toString().trim { it <= ' ' }
            feedbackBean.feedbackType = feedbackType
            // No result is read here; it arrives through the observer registered in startObserve.
            getMViewModel().submitFeedback(feedbackBean)
        }
        tv_lxkf.setOnClickListener {
            showContact()
        }
    }

    override fun startObserve() {
        // Every value emitted, null included, is passed to the toast helper, and the activity then
        // finishes, so each emission closes the screen.
        getMViewModel().getFeedback().observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                AllToastUtils.showShort(s)
                finish()
            }
        })
    }
}
