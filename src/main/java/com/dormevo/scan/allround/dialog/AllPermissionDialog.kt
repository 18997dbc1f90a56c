/*
 * Shows a full-screen permission explanation over a half-transparent black background, with title
 * and text picked by code: "0" for the device permission, "1" for the storage permission. show()
 * and dismiss() share one flag per code, so once this instance is dismissed its later show() calls
 * do nothing. A code other than "0" or "1" never shows at all. The back key finishes the owning
 * activity instead of closing the dialog.
 */
package com.dormevo.scan.allround.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import com.dormevo.scan.allround.R

class AllPermissionDialog : Dialog {
    /**
     * Set only by dismiss() when code is "0", and never cleared; while true, show() skips showing.
     */
    var isDismiss = false
    var isDismiss1 = false
    var code: String? = "0"
    constructor(context: Context,code: String?) : super(context) {
        this.code = code
    }

    private fun initView() {
        // Any other code leaves the texts as the layout inflates them.
        when (code) {
            "0" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "设备权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于识别设备，进行设备安全保障等功能"
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "存储权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于缓存图片，存储相关必要信息"
            }
        }

    }

    override fun dismiss() {
        Log.e("Permissdialog", "dismiss:${System.currentTimeMillis()} code = $code")
        when(code){
            "0"->{
                isDismiss = true
            }
            "1"->{
                isDismiss1 = true
            }
        }

        super.dismiss()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.duod_splash_dialog_permission)

        // The #80000000 colour is black at about half opacity, dimming the screen behind the
        // full-size window.
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        // Returns true for every key, so all key presses are consumed here and the back key never
        // reaches the default dialog handling.
        return true
    }

    override fun show() {
        Log.e("Permissdialog", "show:${System.currentTimeMillis()} code = $code")
        when(code){
            "0"->{
                if (!isDismiss) {
                    // The first super.show() creates the dialog and runs onCreate, which already
                    // calls initView; the call below repeats it on every later show.
                    super.show()
                    initView()
                }
            }
            "1"->{
                if (!isDismiss1) {
                    super.show()
                    initView()
                }
            }
        }
    }
}
