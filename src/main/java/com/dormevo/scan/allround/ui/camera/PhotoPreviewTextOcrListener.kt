/*
 * Runs one general text recognition request per preview photo once OCR setup reports success,
 * building the activity's identifyText list with one entry per page. Each reply is parsed as JSON,
 * and its words are joined and stored at that page's index. A UI-thread step then counts the reply
 * and updates progress. The last reply dismisses the progress dialog and opens the text dialog
 * with mode 2, or shows a toast when every page is empty. Filling the entries by index keeps them
 * aligned with the photo paths even when replies arrive out of order.
 */
package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.bean.SupScanBean
import com.dormevo.scan.allround.bean.WordsResultBean
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.ui.zmscan.AllRecognizeService
import com.dormevo.scan.allround.util.AllToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * finished is shared by every response callback and counts the photos that have finished.
 */
class PhotoPreviewTextOcrListener(
    val outer: PhotoPreviewCompleteEvent
) : AllOcrUtilSup.InitListener {
    /**
     * Never reset here, so the completion check relies on this listener handling a single onResult
     * call.
     */
    var finished = 0

    override fun onResult(b: Boolean?) {
        outer.activity.identifyText.clear()
        // A null b throws. When false, no request is sent and the progress dialog is dismissed.
        if(b!!){
            for(i in 0 until outer.activity.photos!!.paths!!.size){
                // One entry per page, filled at the page's index when its answer arrives.
                outer.activity.identifyText.add(WordsResultBean(""))
                // All requests start at once in this loop, and each callback captures its own page
                // index i.
                AllRecognizeService.recGeneralBasic(
                    outer.activity,
                    outer.activity.photos!!.paths!![i],
                    object : AllRecognizeService.ServiceListener {
                        override fun onResult(result: String) {
                            try {
                                var resultBean = Gson().fromJson(
                                    result,
                                    object : TypeToken<SupScanBean>() {}.type
                                ) as SupScanBean
                                // A missing or empty words_result leaves the page's entry empty.
                                if(!resultBean.words_result.isNullOrEmpty()){
                                    val stringBuffer = StringBuffer()
                                    for (j in 0 until resultBean.words_result!!.size) {
                                        // Entries are joined with no separator, so "ab" and "cd"
                                        // become "abcd"; a null words value appends "null".
                                        stringBuffer.append(resultBean.words_result!![j].words)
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
                                    // Counting happens only in this posted step, so increments and
                                    // progress updates run on the UI thread.
                                    ++finished
                                    outer.activity.updateProgress(finished)
                                    // Completion needs a reply for every path, including failed
                                    // ones.
                                    if(finished==outer.activity.photos!!.paths!!.size){
                                        outer.activity.dialogGX?.dismiss()
                                        // A single non-empty page is enough to open the dialog.
                                        if(outer.activity.identifyText.any { !it.words.isNullOrEmpty() }){
                                            outer.activity.showIdentifyTextDialog(2)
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
