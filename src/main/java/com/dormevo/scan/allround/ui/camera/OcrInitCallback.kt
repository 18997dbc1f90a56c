package com.dormevo.scan.allround.ui.camera

/** Told once the OCR token is ready (AllOcrUtilSup.initOcr). */
interface OcrInitCallback {
    fun initSuccess()
}
