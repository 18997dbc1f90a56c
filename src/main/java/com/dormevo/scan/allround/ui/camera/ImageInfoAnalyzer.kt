package com.dormevo.scan.allround.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/**
 * Shared stateless analyzer; each frame only reads rotationDegrees of imageInfo, then is closed
 * so the next frame comes.
 */
object ImageInfoAnalyzer: ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        image.imageInfo.rotationDegrees
        image.close()
    }
}
