/*
 * Factory that builds a new CameraOrientationListener for the given activity on each call.
 */
package com.dormevo.scan.allround.ui.camera

class OrientationListenerProvider(val activity: AllCameraNewActivity): () -> CameraOrientationListener {
    override fun invoke(): CameraOrientationListener {
        return CameraOrientationListener(this, activity)
    }
}
