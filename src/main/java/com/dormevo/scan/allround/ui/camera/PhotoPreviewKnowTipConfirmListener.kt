/*
 * Confirming the tip dialog shown for an unrecognised business licence finishes the preview
 * activity.
 */
package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dialog.AllIKnowTipDialog

class PhotoPreviewKnowTipConfirmListener(val listener: PhotoPreviewBusinessLicenseObserver) : AllIKnowTipDialog.OnClickListen{
        override fun onClickConfrim() {
            listener.activity.finish()
        }
}
