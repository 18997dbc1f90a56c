package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.util.AllRxUtils
import kotlin.jvm.internal.Ref

/**
 * Maps the preview's contentType to a finish action. 0 and 1 return the photos at once; 2 and 5
 * run OCR on every page first and show the recognised text (OnEventClick1 and 2).
 */
class AllPhotoPreviewActivityInitView23(val activity: AllPhotoPreviewActivity) : AllRxUtils.OnEvent {
    override fun onEventClick() {
        when (activity.contentType) {
            // Returns the photos to the caller. marketPhotos wins over photos when set. The result
            // code is 1009 in edit mode and 999 otherwise, so the caller can tell the two apart.
            0 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()

            }
            // Same result as type 0: photos extra, with 1009 when editing and 999 otherwise.
            1 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }
            // Runs general text OCR on every photo path, one callback per path.
            2 -> {
                // Created once and reused across clicks.
                if (activity.dialogGX == null) {
                    activity.dialogGX = AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                // Counts finished OCR results so the dialog can show progress. With 3 paths it
                // goes 0, 1, 2, 3.
                var progress = 0
                activity.updateProgress(progress)
                AllOcrUtilSup.initOcr(activity, AllPhotoPreviewActivityInitView23OnEventClick1(this, Ref.IntRef()))
            }
            // Exam-paper OCR on every photo path, one callback per path.
            5 ->{
                if (activity.dialogGX == null) {
                    activity.dialogGX = AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                var progress = 0
                activity.updateProgress(progress)
                AllOcrUtilSup.initOcr(activity, AllPhotoPreviewActivityInitView23OnEventClick2(this, Ref.IntRef()))

            }
        }
    }
}
