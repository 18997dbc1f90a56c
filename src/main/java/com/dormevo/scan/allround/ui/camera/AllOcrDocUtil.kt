package com.dormevo.scan.allround.ui.camera

import android.content.Context
import com.dormevo.scan.allround.bean.DocAnalysisBean
import com.dormevo.scan.allround.ui.zmscan.AllRecognizeService
import com.google.gson.Gson
import java.util.concurrent.CountDownLatch

/** Exam-paper recognition that waits for its answer; call it off the main thread, after initOcr. */
object AllOcrDocUtil {

    class DocResult(val jsonResult: JsonResult?)
    class JsonResult(val text: List<String>?)

    /** The recognised lines of the page at [path], or null when recognition failed. */
    fun ocr(context: Context, path: String): DocResult? {
        var answer = ""
        val done = CountDownLatch(1)
        AllRecognizeService.recExampleDoc(context, path, object : AllRecognizeService.ServiceListener {
            override fun onResult(result: String) {
                answer = result
                done.countDown()
            }
        })
        done.await()
        val bean = runCatching { Gson().fromJson(answer, DocAnalysisBean::class.java) }.getOrNull() ?: return null
        return DocResult(JsonResult(bean.results?.mapNotNull { it.words?.word }))
    }
}
