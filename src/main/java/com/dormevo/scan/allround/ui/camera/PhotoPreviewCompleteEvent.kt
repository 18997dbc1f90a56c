package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.util.AllRxUtils

/**
 * Maps the preview's contentType to a finish action. 2 and 5 run OCR on every page first and show
 * the recognised text (PhotoPreviewTextOcrListener and PhotoPreviewExamOcrListener); the others go to
 * PhotoPreviewOnEventListener.
 */
class PhotoPreviewCompleteEvent(val activity: AllPhotoPreviewActivity) : AllRxUtils.OnEvent {
    override fun onEventClick() {
        when (activity.contentType) {
            // Runs general text OCR on every photo path, one callback per path.
            2 -> {
                // Created once and reused across clicks.
                if (activity.dialogGX == null) {
                    activity.dialogGX = AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                // Progress starts at 0 and the listener counts finished OCR results. With 3 paths
                // it goes 0, 1, 2, 3.
                activity.updateProgress(0)
                AllOcrUtilSup.initOcr(activity, PhotoPreviewTextOcrListener(this))
            }
            // Exam-paper OCR on every photo path, one callback per path.
            5 ->{
                if (activity.dialogGX == null) {
                    activity.dialogGX = AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                activity.updateProgress(0)
                AllOcrUtilSup.initOcr(activity, PhotoPreviewExamOcrListener(this))

            }
            // 0 and 1 return the photos as PhotoPreviewOnEventListener does: 1009 in edit mode, 999 otherwise.
            else -> PhotoPreviewOnEventListener(activity).onEventClick()
        }
    }
}
