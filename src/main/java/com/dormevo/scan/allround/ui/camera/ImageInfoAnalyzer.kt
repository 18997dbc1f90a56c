package com.dormevo.scan.allround.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/**
 * Shared stateless analyzer; each frame only reads rotationDegrees of imageInfo.
 */
object ImageInfoAnalyzer: ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        image.imageInfo.rotationDegrees
    }
}
