/*
 * Reacts to a business-licence recognition result delivered through LiveData. When recognised
 * fields are present, it opens the result screen. Otherwise it shows a tip dialog whose confirm
 * button closes the preview. In both cases it then dismisses the activity's progress dialog.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import androidx.lifecycle.Observer
import com.dormevo.scan.allround.bean.BusinessLicenseResponse
import com.dormevo.scan.allround.dialog.AllIKnowTipDialog

class PhotoPreviewBusinessLicenseObserver(val activity: AllPhotoPreviewActivity) : Observer<BusinessLicenseResponse> {
    override fun onChanged(ts: BusinessLicenseResponse?){
        if (ts?.words_result!=null){
            val intent = Intent(activity, AllPhotoResultActivity::class.java)
                .putExtra("typeResult", 1)
                .putExtra("businessLicenseResult", ts.words_result)
            activity.startActivityForResult(
                intent,
                777
            )
        }else{
            // The tip dialog is created once and cached on the activity, so later empty results
            // reuse the same instance.
            if (activity.knowTipDialog == null) {
                activity.knowTipDialog = AllIKnowTipDialog(
                    activity
                );
            }
            activity.knowTipDialog!!.setConfirmListen(PhotoPreviewKnowTipConfirmListener(this))
            activity.knowTipDialog!!.show()
        }

        activity.dialogGX?.dismiss();
    }

}
