/*
 * Maps device tilt in degrees to a Surface rotation and sets it as the target rotation of the
 * activity's imageCapture, so 90 degrees gives ROTATION_270. Nothing is set while imageCapture is
 * null.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

class CameraOrientationListener constructor(private val owner: OrientationListenerProvider, context: Context) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        // Unknown readings keep the last target rotation.
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        // 将设备方向换算为拍照的目标旋转角度
        val rotation = when (orientation) {
            in 45..134 -> Surface.ROTATION_270
            in 135..224 -> Surface.ROTATION_180
            in 225..314 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        owner.activity.imageCapture?.setTargetRotation(rotation)
    }
}
