/*
 * Starts OCR from the photo preview: for content types 3, 7 and 8, or 4, it shows the shared
 * progress dialog and compresses the first photo with Luban. The compressed file goes to a
 * callback that depends on the type, and that callback carries the flow on. Any other content type
 * does nothing.
 */
package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.util.AllRxUtils
import top.zibin.luban.Luban

class PhotoPreviewOcrEvent (val activity: AllPhotoPreviewActivity) : AllRxUtils.OnEvent {
    override fun onEventClick() {
        when(activity.contentType){
            3, 7, 8 ->{
                // The progress dialog is created on first use and kept on the activity, so later
                // clicks and the callbacks reuse and dismiss the same instance.
                if(activity.dialogGX==null){
                    activity.dialogGX=AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)

                // compress the first photo; the callback continues the flow
                val compressor = Luban.with(activity)
                compressor.load(activity.photos!!.paths!![0])
                // Luban leaves files smaller than this size, in kilobytes, uncompressed.
                compressor.ignoreBy(100)
                compressor.setCompressListener(PhotoPreviewOcrCallback(this))
                compressor.launch()
            }

            // Type 4 uses the same show-and-compress steps, but the business-license callback
            // handles the result.
            4 ->{
                if(activity.dialogGX==null){
                    activity.dialogGX=AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)

                val compressor = Luban.with(activity)
                compressor.load(activity.photos!!.paths!![0])
                compressor.ignoreBy(100)
                compressor.setCompressListener(PhotoPreviewBusinessLicenseCallback(this))
                compressor.launch()
            }

        }
    }
}
