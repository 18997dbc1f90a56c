package com.dormevo.scan.allround.ui.zmscan

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.baidu.ocr.sdk.model.ResponseResult
import java.io.File

/**
 * Recognition through the Baidu OCR SDK; the listener gets the answer's JSON, or the error's message.
 * initOcr must have got a token first.
 */
object AllRecognizeService {

    interface ServiceListener {
        fun onResult(result: String)
    }

    /** General text recognition (general_basic). */
    fun recGeneralBasic(ctx: Context, filePath: String, listener: ServiceListener) {
        val param = GeneralBasicParams()
        param.setDetectDirection(true)
        param.setImageFile(File(filePath))
        OCR.getInstance(ctx).recognizeGeneralBasic(param, Answer(listener))
    }

    /** Exam-paper recognition (doc_analysis). */
    fun recExampleDoc(ctx: Context, filePath: String, listener: ServiceListener) {
        val param = OcrRequestParams()
        param.setImageFile(File(filePath))
        OCR.getInstance(ctx).recoginzeExampleDoc(param, Answer<OcrResponseResult>(listener))
    }

    private class Answer<T : ResponseResult>(val listener: ServiceListener) : OnResultListener<T> {
        override fun onResult(result: T) {
            listener.onResult(result.jsonRes)
        }

        override fun onError(error: OCRError) {
            listener.onResult(error.message ?: "")
        }
    }
}
