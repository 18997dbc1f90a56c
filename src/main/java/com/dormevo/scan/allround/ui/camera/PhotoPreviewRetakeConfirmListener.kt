/*
 * On confirming a retake, stores the index of the image pager's current page in aginIndex. It then
 * opens the camera screen for result with request code 600, passing contentType and cardType along
 * with the isagin and isSelectorqNumber flags set to 1.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.AllCommonTipDialog

class PhotoPreviewRetakeConfirmListener(val listener: PhotoPreviewRetakeClickListener) :
    AllCommonTipDialog.OnClickListen {
    override fun onClickConfrim() {
        listener.activity.apply {
            // When photos is null, aginIndex is left unchanged.
            if (photos != null) {
                var vp = findViewById<ViewPager2>(R.id.imgs_viewpager)
                aginIndex = vp.currentItem
            }
            val intent = Intent(this, AllCameraNewActivity::class.java)
            intent.putExtra("contentType", contentType)
                .putExtra("isagin", 1)
                .putExtra("isSelectorqNumber", 1)
                .putExtra("cardType", cardType)
            startActivityForResult(intent, 600)
        }
    }
}
