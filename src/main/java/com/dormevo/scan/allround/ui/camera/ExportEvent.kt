/*
 * Handles the photo preview's export action. When the activity has photos, it opens an
 * AllTextDCDialog built from the current time and the photos' qrtext. A confirmed path is passed
 * to AllShareFileScan.openPdfByApp.
 */
package com.dormevo.scan.allround.ui.camera

import android.widget.Toast
import com.dormevo.scan.allround.dialog.AllTextDCDialog
import com.dormevo.scan.allround.ui.zmscan.AllShareFileScan
import com.dormevo.scan.allround.util.AllRxUtils
import java.io.File

internal class ExportEvent(private val activity: AllPhotoPreviewActivity) : AllRxUtils.OnEvent {
    override fun onEventClick() {
        if (activity.photos != null) {
            val dialog: AllTextDCDialog = AllTextDCDialog(
                activity,
                System.currentTimeMillis(), activity.photos!!.qrtext
            )
            dialog.setOnSelectButtonListener(object : AllTextDCDialog.OnSelectButtonListener {
                override fun sure(path: String) {
                    // An empty path skips both the success toast and opening the file.
                    if (path.isNotEmpty()) {
                        Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
                        AllShareFileScan.openPdfByApp(activity, File(path))
                    }
                }
            })
            dialog.show()
        }
    }
}
