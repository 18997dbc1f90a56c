package com.dormevo.scan.allround.ui.zmscan

/** Told once the OCR token is ready (AllOcrUtilSup.initOcr). */
interface OcrInitCallback {
    fun initSuccess()
}
