/*
 * Opens the fragment's shared tip dialog to confirm a deletion. It creates the dialog on the first
 * click, then on each click rebinds the confirm listener and resets title and text, sending
 * confirmation to DeleteConfirmListener.
 */
package com.dormevo.scan.allround.ui.mine

import android.view.View
import com.dormevo.scan.allround.dialog.AllCommonTipDialog

class DeleteClickListener(val fragment: AllMineDocumentFragment):View.OnClickListener{
    override fun onClick(view: View) {
        if (fragment.commonTipDialog == null) {
            fragment.commonTipDialog = AllCommonTipDialog(fragment.requireActivity(), "温馨提示", "确定删除该文件吗？", true)
        }
        fragment.commonTipDialog!!.setConfirmListen(DeleteConfirmListener(this))
        fragment.commonTipDialog!!.show()
        fragment.commonTipDialog!!.setContentText("确定删除该文件吗？")
        fragment.commonTipDialog!!.setTitle("温馨提示")
    }
}
