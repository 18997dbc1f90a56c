/*
 * Shows a centered dialog that asks the user to pick an export format, then writes the given
 * content to a file and hands the resulting path to a listener. onCreate sets the layout and
 * window options and then calls initView, which needs that layout in place to find its rows and
 * icons. The three format rows share the type field and the three icon views, and each click
 * records a format number and highlights only its own icon. The confirm button reads type and will
 * not go on while it is still 0.
 */
package com.dormevo.scan.allround.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.zmscan.AllFileUtilSup
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllToastUtils

/**
 * On confirm, id and content go straight to the file writer. id must be non-null by then, because
 * it is unwrapped with !!.
 */
class AllTextDCDialog(private val activity: Activity, private val id: Long?=0, private val content: String?=null) : Dialog(activity, R.style.UpdateDialog) {
    var listener: OnSelectButtonListener? = null
    /**
     * Stays 0 until a format row is clicked, then becomes 1, 2 or 3 for the PDF, DOC or TXT row.
     */
    private var type = 0
    private var ivPdf: ImageView? = null
    private var ivDoc: ImageView? = null
    private var ivTxt: ImageView? = null

    private fun initView() {
        ivPdf = findViewById(R.id.iv_pdf)
        ivDoc = findViewById(R.id.iv_doc)
        ivTxt = findViewById(R.id.iv_txt)

        //导出格式
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_pdf), object : AllRxUtils.OnEvent{
            override fun onEventClick() {
                type=1
                // Each row sets its own icon to the chosen image and resets the other two, so
                // after any click exactly one icon looks selected.
                ivPdf!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
                ivDoc!!.setBackgroundResource(R.mipmap.iv_dc)
                ivTxt!!.setBackgroundResource(R.mipmap.iv_dc)
            }
        });
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_doc), object : AllRxUtils.OnEvent{
            override fun onEventClick() {
                type=2
                ivPdf!!.setBackgroundResource(R.mipmap.iv_dc)
                ivDoc!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
                ivTxt!!.setBackgroundResource(R.mipmap.iv_dc)
            }
        });
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_txt), object : AllRxUtils.OnEvent{
            override fun onEventClick() {
                type=3
                ivPdf!!.setBackgroundResource(R.mipmap.iv_dc)
                ivDoc!!.setBackgroundResource(R.mipmap.iv_dc)
                ivTxt!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
            }
        });

        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_sure), object : AllRxUtils.OnEvent{
            override fun onEventClick() {
                if (type == 0) {
                    // With no format picked, a short toast asks the user to choose one, and the
                    // dialog stays open.
                    AllToastUtils.showShort("请选择导出格式")
                    return
                }
                if (listener != null) {
                    // The file is written only when a listener is set; once a format is chosen the
                    // dialog is dismissed either way.
                    val path=AllFileUtilSup.writeTxtToFile(activity, id!!, content);
                    listener!!.sure(path)
                }
                dismiss()
            }
        });
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(path: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.duod_dialog_text_dc_sup)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER
        // The window background is transparent, so only the layout's own background shows around
        // the content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This call must come after setContentView, because initView finds its views in that
        // layout.
        initView()

    }

}
