/*
 * When a retake is confirmed, it saves the current pager page if photos exist. It then opens
 * AllCameraNewActivity for a result, passing the content type, the card type and both retake flags
 * set to 1.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.AllCommonTipDialog

class RetakeConfirmListener(private val listener: CardRetakeEventListener): AllCommonTipDialog.OnClickListen{
    override fun onClickConfrim() {
        //跳转到拍照页面
        if (listener.activity.photos != null) {
            // When photos is null, aginIndex keeps its earlier value.
            listener.activity.aginIndex = listener.activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem

        }
        val intent = Intent(listener.activity, AllCameraNewActivity::class.java)
        intent.putExtra("contentType", listener.activity.contentType)
            .putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1)
            .putExtra("cardType", listener.activity.cardType)
        // The activity's result handling has to match request code 600.
        listener.activity.startActivityForResult(intent, 600)
    }

}
