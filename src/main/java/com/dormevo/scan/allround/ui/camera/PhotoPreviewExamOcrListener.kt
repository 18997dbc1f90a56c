/*
 * Runs one example-document recognition request per preview photo once OCR setup reports success,
 * then gathers the answers into the activity's identifyText list with one entry per page. Each
 * request's callback parses the JSON reply, writes the page's text at that page's index, then
 * posts a UI-thread step that counts the reply. The last reply dismisses the progress dialog and
 * shows the text dialog with mode 5, or a toast if every page came back empty. Because the entries
 * are filled by index, their order matches the photo paths whatever order the replies arrive in.
 */
package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.bean.DocAnalysisBean
import com.dormevo.scan.allround.bean.WordsBean
import com.dormevo.scan.allround.bean.WordsResultBean
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.ui.zmscan.AllRecognizeService
import com.dormevo.scan.allround.util.AllToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PhotoPreviewExamOcrListener(
    val outer: PhotoPreviewCompleteEvent
) : AllOcrUtilSup.InitListener {
    /**
     * Counts handled replies across all pages and is changed only inside the posted UI-thread
     * step; processing is complete when it equals the number of photo paths.
     */
    var finished = 0

    override fun onResult(b: Boolean?) {
        // Earlier results are discarded before any request, even when b is false. A null b throws
        // at the next line; false dismisses the progress dialog.
        outer.activity.identifyText.clear()
        if(b!!){
            for(i in 0 until outer.activity.photos!!.paths!!.size){
                // One entry per page, filled at the page's index when its answer arrives.
                outer.activity.identifyText.add(WordsResultBean(""))
                // Every request is started inside this loop without waiting for earlier ones, so
                // replies may arrive in any order.
                AllRecognizeService.recExampleDoc(
                    outer.activity,
                    outer.activity.photos!!.paths!![i],
                    object : AllRecognizeService.ServiceListener {
                        override fun onResult(result: String) {
                            try {
                                var resultBean = Gson().fromJson(
                                    result,
                                    object : TypeToken<DocAnalysisBean>() {}.type
                                ) as DocAnalysisBean
                                // A missing or empty results list leaves the page's entry empty.
                                if(!resultBean.results.isNullOrEmpty()){
                                    // Each result adds its word plus a space and a newline, so
                                    // words "A" and "B" give "A \nB \n"; a null words bean appends
                                    // the text "null".
                                    val stringBuffer = StringBuffer()
                                    for (j in 0 until resultBean.results!!.size) {
                                        var wordsBean: WordsBean? = resultBean.results!![j].words
                                        stringBuffer.append("${wordsBean?.word} \n")
                                    }
                                    outer.activity.identifyText.set(i, WordsResultBean(stringBuffer.toString()))
                                }else{
                                    outer.activity.identifyText.set(i, WordsResultBean(""))
                                }

                            }catch (e:java.lang.Exception){
                                outer.activity.identifyText.set(i, WordsResultBean(""))
                            }
                            outer.activity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    // The count and the progress update happen on the UI thread,
                                    // so every reply updates them from that one thread.
                                    ++finished
                                    outer.activity.updateProgress(finished)
                                    // With three paths, the third reply triggers completion,
                                    // whichever page it belongs to.
                                    if(finished==outer.activity.photos!!.paths!!.size){
                                        outer.activity.dialogGX?.dismiss()
                                        // The text dialog opens only if at least one page produced
                                        // non-empty text.
                                        if(outer.activity.identifyText.any { !it.words.isNullOrEmpty() }){
                                            outer.activity.showIdentifyTextDialog(5)
                                        }else{
                                            AllToastUtils.showShort("无识别结果")
                                        }

                                    }
                                }
                            })
                        }

                    })
            }

        } else outer.activity.dialogGX?.dismiss()
    }

}
