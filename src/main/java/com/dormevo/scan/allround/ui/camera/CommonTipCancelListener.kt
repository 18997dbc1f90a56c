/*
 * Cancel handler for the common tip dialog that changes nothing.
 */
package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dialog.AllCommonTipDialog

class CommonTipCancelListener(val type: Int): AllCommonTipDialog.OnCancleClickListen{
    override fun onClickCancle(){
        // 取消时不做处理
    }
}
