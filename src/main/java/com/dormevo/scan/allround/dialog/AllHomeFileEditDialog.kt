/*
 * Fragment-based action menu for one file on the home screen. It shows a title and reports which
 * of four buttons was tapped as an int code to OnSelectSaveListener: share 0, rename 1, clean 2,
 * delete 3. Action buttons do not dismiss the dialog; only cancel does. The title comes from the
 * constructor when the view is created, and setContent can replace it later.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dormevo.scan.allround.R

//首页-文件编辑框
class AllHomeFileEditDialog(
    val mContext: Context? = null,
    var title: String = ""
) : AllCommonDialog() {
    var listener: OnSelectSaveListener? = null

    override fun getLayoutId() = R.layout.duod_dialog_home_file_edit

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_home_file_edit_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_home_file_edit_title).text = title
        requireView().findViewById<TextView>(R.id.tv_home_file_edit_share).setOnClickListener {
            listener?.save(0)
        }
        requireView().findViewById<TextView>(R.id.tv_home_file_edit_rename).setOnClickListener {
            listener?.save(1)
        }
        requireView().findViewById<TextView>(R.id.tv_home_file_edit_clean).setOnClickListener {
            listener?.save(2)
        }
        requireView().findViewById<TextView>(R.id.tv_home_file_edit_delete).setOnClickListener {
            listener?.save(3)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    /**
     * requireView throws if this runs before viewCreated or after the view is gone. The title
     * property is not updated here, so a recreated view shows the constructor title again.
     */
    fun setContent(title: String) {
        requireView().findViewById<TextView>(R.id.tv_home_file_edit_title).text = title
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    //0-分享 1-重命名 2-清理 3-删除
    interface OnSelectSaveListener {
        fun save(select: Int)
    }
}
