/*
 * Finishes the preview once the view model reports the "save_insert" status after a save from the
 * recognised-text dialog, first dismissing the progress dialog and storing the refresh flag. For
 * type 5 the result is 999 with photos attached, and for type 2 it is 999 with no extras.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import androidx.lifecycle.Observer
import com.dormevo.scan.allround.util.AllMmkvUtil

class PhotoPreviewSaveInsertObserver(val listener: PhotoPreviewIdentifyTextListener) :
    Observer<String> {
    /**
     * Any other status is ignored and the expression yields Unit.
     */
    override fun onChanged(ts: String?) = if (ts == "save_insert") listener.activity.run {
            dialogGX?.dismiss()
            AllMmkvUtil.set("isrefresh", true)
            val intent = Intent()
            when (listener.currentType) {
                2 -> {
                    setResult(999, intent)
                }
                5 -> {
                    if (marketPhotos != null) {
                        intent.putExtra("photos", marketPhotos)
                    } else {
                        intent.putExtra("photos", photos)
                    }
                    setResult(999, intent)
                }
            }
            // For a currentType other than 2 or 5, the activity finishes without setting a result.
            finish()
        } else Unit
}
