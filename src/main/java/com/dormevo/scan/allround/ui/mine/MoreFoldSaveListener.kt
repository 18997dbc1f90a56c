/*
 * Acts on the option picked in the folder options dialog for the row at position. Option 0 starts
 * a rename tagged "renmae_fold", and option 2 opens a confirmation dialog. That dialog's
 * ConfirmDeleteListener holds this listener, so the delete can reach the fragment, the row and the
 * adapter. Any other value does nothing.
 */
package com.dormevo.scan.allround.ui.mine

import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.dialog.AllMoreFoldDialog
import com.chad.library.adapter.base.BaseQuickAdapter

class MoreFoldSaveListener(
    val itemListener: MoreFoldItemClickListener,
    val position: Int,
    val adapter: BaseQuickAdapter<*, *>,
) : AllMoreFoldDialog.OnSelectSaveListener {
    // 0 renames the folder, 2 asks before deleting it
    override fun save(which: Int) {
        if (which == 0) {
            itemListener.fragment.reName(position, "renmae_fold")
        } else if (which == 2) {
            // The tip dialog is created once and shared on the fragment, and its confirm listener
            // is replaced on every use.
            if (itemListener.fragment.commonTipDialog == null) {
                itemListener.fragment.commonTipDialog = AllCommonTipDialog(
                    itemListener!!.fragment.requireActivity()!!,
                    "温馨提示",
                    "确定删除该文件夹吗？",
                    true
                )
            }
            itemListener!!.fragment.commonTipDialog!!.setConfirmListen(ConfirmDeleteListener(this))
            itemListener!!.fragment.commonTipDialog!!.show()
            // Message and title are set again on every show, so a reused dialog keeps the delete
            // text.
            itemListener!!.fragment.commonTipDialog!!.setContentText("确定删除该文件夹吗？")
            itemListener!!.fragment.commonTipDialog!!.setTitle("温馨提示")
        }
    }
}
