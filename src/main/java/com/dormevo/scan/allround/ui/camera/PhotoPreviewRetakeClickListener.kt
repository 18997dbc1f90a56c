/*
 * Opens a confirmation dialog before retaking a photo. The dialog is created once and cached on
 * the activity. Each click attaches a fresh confirm listener and sets the title and body again to
 * the same texts passed at construction.
 */
package com.dormevo.scan.allround.ui.camera

import android.view.View
import com.dormevo.scan.allround.dialog.AllCommonTipDialog

class PhotoPreviewRetakeClickListener(val activity: AllPhotoPreviewActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.commonTipDialog == null) {
            activity.commonTipDialog = AllCommonTipDialog(
                activity,
                "重拍替换",
                "重拍替换将删除当前图片，确定重拍吗？"
            );
        }
        activity.commonTipDialog!!.setConfirmListen(PhotoPreviewRetakeConfirmListener(this))
        activity.commonTipDialog!!.show()
        activity.commonTipDialog!!.setTitle("重拍替换")
        activity.commonTipDialog!!.setContentText("重拍替换将删除当前图片，确定重拍吗？")
    }
}
