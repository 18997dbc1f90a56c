/*
 * Handles a retake click on the photo preview: it creates the activity's shared tip dialog on
 * first use, binds a RetakeConfirmListener, shows it and resets its title and message.
 */
package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.util.AllRxUtils

class CardRetakeEventListener(val activity: AllPhotoPreviewActivity) : AllRxUtils.OnEvent {
    /**
     * 点击事件的回调方法
     */
    override fun onEventClick() {
        if (activity.commonTipDialog == null) {
            activity.commonTipDialog = AllCommonTipDialog(activity, "重拍替换",
                    "重拍替换将删除当前图片，确定重拍吗？")
        }

        // The listener is set on every click, so a dialog created earlier is rebound to this
        // retake action.
        activity.commonTipDialog!!.setConfirmListen(RetakeConfirmListener(this))
        activity.commonTipDialog!!.show()
        activity.commonTipDialog!!.setTitle("重拍替换")
        activity.commonTipDialog!!.setContentText("重拍替换将删除当前图片，确定重拍吗？")
    }

}
