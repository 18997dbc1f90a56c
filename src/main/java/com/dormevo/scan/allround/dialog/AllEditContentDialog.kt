/*
 * Dialog with a title and one EditText for entering a name or watermark text. The title string
 * decides both the input length limit and how empty input is treated. setContent stores title,
 * hint and content, applies the limit and fills the views. init calls it with the constructor
 * values, and callers may call it again to reuse the dialog. On confirm, accepted text is trimmed
 * and passed to OnClickListen after the dialog is dismissed, and the field is cleared afterwards.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllToastUtils

class AllEditContentDialog(
        context: Context,
        title: String,
        private var mHint: String? = null,
        private var mContent: String? = null,
) : ZMBaseDialog(context) {

    private var mTitle: String? = title

    /**
     * The limit is chosen by title substring: "添加水印" gives 30, "新建文件夹" gives 8 and any other title
     * gives 25. For example, the title "新建文件夹" caps input at 8 characters. A null title leaves the
     * existing filters unchanged.
     */
    private fun setMaxLength(){
        when{
            mTitle != null -> {
                if (mTitle!!.contains("添加水印")){
                    findViewById<EditText>(R.id.tv_content).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
                }else if (mTitle!!.contains("新建文件夹")){
                    findViewById<EditText>(R.id.tv_content).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                }else{
                    findViewById<EditText>(R.id.tv_content).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(25))

                }


            }
        }
    }

    var onClickListen: OnClickListen? = null
    override fun init() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_confirm),object: AllRxUtils.OnEvent{
            override fun onEventClick() {
                // With no listener set, a confirm tap does nothing, not even the empty-name
                // toasts.
                onClickListen?.let {
                    val s = findViewById<EditText>(R.id.tv_content).text.toString().trim()

                    // Empty input depends on the title. Folder, rename and file-name titles show a
                    // toast and keep the dialog open. A watermark title confirms with an empty
                    // string. Any other title does nothing.
                    if (s.isEmpty()){
                        if (mTitle?.contains("新建文件夹") == true){
                            AllToastUtils.showShort("文件夹名称不能为空")


                        }else if (mTitle?.contains("重命名") == true || mTitle?.contains("文件名")==true){
                            AllToastUtils.showShort("文件名称不能为空")

                        }else if (mTitle?.contains("添加水印")==true){
                            dismiss()
                            it.onClickConfrim(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                            findViewById<EditText>(R.id.tv_content).setText("")
                        }
                    }else{
                        // The dialog is dismissed before the callback, and the field is cleared
                        // after it, so the next showing starts empty unless setContent supplies
                        // content.
                        dismiss()
                        it.onClickConfrim(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                        findViewById<EditText>(R.id.tv_content).setText("")
                    }
                }
            }

        })
        setContent(mTitle,mHint,mContent)

    }

    fun setConfirmListen( onClickListen: OnClickListen){
        this.onClickListen = onClickListen
    }

    override fun getContentViewId(): Int {
        return R.layout.duod_dialog_edit_content
    }

    /**
     * The parameters shadow the fields, and the views are updated from the parameters. A null
     * argument therefore leaves that view's previous title, hint or text in place while the stored
     * field becomes null.
     */
    fun setContent(mTitle: String?=null, mHint: String?=null, mContent: String?=null) {
        this.mTitle = mTitle
        this.mHint = mHint
        this.mContent =  mContent
        setMaxLength()
        if (mTitle != null) {
            findViewById<TextView>(R.id.tv_title).text = mTitle

        }
        if (mHint != null) {
            findViewById<EditText>(R.id.tv_content).hint = mHint
        }

        if (mContent!=null){
            findViewById<EditText>(R.id.tv_content).setText(mContent)
            // The cursor is placed at the end of the prefilled text; for example, content "abc"
            // gives selection 3.
            findViewById<EditText>(R.id.tv_content).setSelection(mContent.length)
        }
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    fun interface OnClickListen {
        fun onClickConfrim(str:String)
    }

}
