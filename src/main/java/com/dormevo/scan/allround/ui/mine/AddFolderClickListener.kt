/*
 * Opens the fragment's shared edit dialog to name a new folder. It creates the dialog on the first
 * click and rebinds the confirm listener on every click, so confirmation reaches
 * AddFolderConfirmListener.
 */
package com.dormevo.scan.allround.ui.mine

import android.view.View
import com.dormevo.scan.allround.dialog.AllEditContentDialog

class AddFolderClickListener(val fragment: AllMineDocumentFragment):View.OnClickListener{
    override fun onClick(view: View) {
        if (fragment.editContentDialog == null) {
            fragment.editContentDialog = AllEditContentDialog(fragment.requireActivity(), "新建文件夹", "新建文件夹")
        }
        fragment.editContentDialog!!.setConfirmListen(AddFolderConfirmListener(this))
        fragment.editContentDialog!!.show()
        fragment.editContentDialog!!.setContent("新建文件夹", "新建文件夹", "")
    }
}
