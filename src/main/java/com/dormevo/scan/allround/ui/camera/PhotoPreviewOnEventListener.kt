/*
 * Runs when the preview's confirm event fires and branches on the activity's contentType. Types 0
 * and 1 return the photos straight to the caller. Types 2 and 5 first initialise OCR, recognise
 * every photo path while advancing the progress dialog, and append the text to resultText. They
 * then either return the photos in edit mode, or save a new file record through the view model and
 * finish once its status reports the insert. Any other contentType does nothing.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.util.AllRxUtils
import org.greenrobot.eventbus.EventBus

class PhotoPreviewOnEventListener(val activity: AllPhotoPreviewActivity) : AllRxUtils.OnEvent {
    override fun onEventClick() {
        when (activity.contentType) {
            0 -> {
                val intent = Intent()
                // marketPhotos takes precedence over photos as the returned extra. The result code
                // is 1009 in edit mode and 999 otherwise, and branch 1 repeats the same choice.
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()

            }
            1 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }
            // Runs ID-card OCR on every photo path, one callback per path, and appends each parsed
            // card to resultText.
            2 -> {
                // The progress dialog is created lazily and cached on the activity, then shown and
                // reset to 0 before OCR starts.
                if (activity.dialogGX == null) {
                    activity.dialogGX = AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                var progress = 0
                activity.updateProgress(progress)
                AllOcrUtilSup.initOcr(activity, object :
                    OcrInitCallback {
                    // All recognition for this branch is started from initSuccess.
                    override fun initSuccess() {
                        // curSize counts finished recognition callbacks, and the record is saved
                        // only when that count equals the number of paths. With three paths,
                        // whichever result arrives third triggers the save.
                        var curSize = 0
                        activity.photos?.paths?.forEach {
                            // Each result is flattened into one labelled segment ending in "-" and
                            // appended to resultText with no other separator. A missing field
                            // appears as the text "null" through string concatenation. A failed
                            // path finishes the activity at once with result 999.
                            AllOcrUtilSup.idcardOCR(it, activity, activity.cardType, onResult = {
                                val resultCard =
                                    "身份证正面:姓名:" + it?.words_result?.姓名?.words + "-民族:" + it?.words_result?.民族?.words + "-性别:" + it?.words_result?.性别?.words + "-住址:" + it?.words_result?.住址?.words + "-公民身份证号码:" + it?.words_result?.公民身份号码?.words + "-出生年份:" + it?.description + "-出生月:" + it?.month + "-出生日:" + it?.day + "-"
                                activity.resultText += resultCard
                                curSize++
                                progress++
                                activity.updateProgress(progress)
                                if (curSize == activity.photos?.paths?.size) {
                                    // Dismissed before branching, so both the edit return and the
                                    // save path start with no progress dialog; the save path
                                    // dismisses again after the insert.
                                    activity.dialogGX?.dismiss();
                                    if (activity.isEdit) {
                                        // Edit mode posts a refresh event on the default EventBus
                                        // before returning the photos with result 1009.
                                        EventBus.getDefault()
                                            .post(AllRefreshData("", "refresh", false))
                                        val intent = Intent()
                                        if (activity.marketPhotos != null) {
                                            intent.putExtra("photos", activity.marketPhotos)
                                        } else {
                                            intent.putExtra("photos", activity.photos)
                                        }
                                        activity.setResult(1009, intent)
                                        activity.finish()
                                    } else {
                                        val bean = FileDaoBean()
                                        val time = System.currentTimeMillis()
                                        bean.isFolder = false
                                        bean.title =
                                            activity.photos?.title ?: ""
                                        bean.creatTime = time
                                        bean.level = 0
                                        bean.type = activity.contentType
                                        bean.cardType = activity.cardType ?: ""
                                        // subImages holds the photos converted by
                                        // AllImageUtil.pathsToJson and stays null when photos is
                                        // null.
                                        bean.subImages = activity.photos?.let {
                                            AllImageUtil.pathsToJson(
                                                it
                                            )
                                        }
                                        bean.ocrString = activity.resultText
                                        activity.mViewModel.insertFile(bean, "save_insert")
                                        // The observer finishes with result 999 only once the
                                        // status LiveData reports "save_insert"; other status
                                        // values are ignored.
                                        activity.mViewModel.status.observe(activity,
                                            { if (it == "save_insert") {
                                                activity.dialogGX?.dismiss();
                                                EventBus.getDefault()
                                                    .post(AllRefreshData("", "refresh", false))
                                                val intent = Intent()
                                                activity.setResult(999, intent)
                                                activity.finish()
                                            }
                                            })

                                    }
                                }

                            }, onError = {
                                val intent = Intent()
                                activity.setResult(999, intent)
                                activity.finish()
                            })
                        }
                    }
                })
            }
            // Text OCR per photo. The paths are recognised in order on one background thread, and
            // each page's words are joined with spaces; the record is saved after the last page.
            5 ->{
                if (activity.dialogGX == null) {
                    activity.dialogGX = AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                var progress = 0
                activity.updateProgress(progress)
                AllOcrUtilSup.initOcr(activity, object :
                    OcrInitCallback {
                    override fun initSuccess() {
                        // Progress updates and the final save are posted back to the UI thread,
                        // because views must only be touched there.
                        Thread() {
                            activity.photos?.paths?.forEach {
                                    // A null OCR result or text list yields "", so that page adds
                                    // nothing to resultText, and pages are concatenated with no
                                    // separator between them.
                                    var result =
                                        AllOcrDocUtil.ocr(activity, it)?.jsonResult?.text?.joinToString(
                                            separator = " "
                                        ) ?: ""
                                    activity.runOnUiThread {
                                            // Progress advances only while the progress dialog is
                                            // added, so updates that run after it has been
                                            // dismissed are skipped.
                                            if (activity.dialogGX?.isAdded!!) {
                                                progress++
                                                activity.updateProgress(progress)
                                        }

                                    }
                                    // resultText is appended here on the background thread and
                                    // read by the final UI block after the loop has finished.
                                    activity.resultText += result
                            }
                        // Posted after the loop, so it runs after every per-page progress post and
                        // sees the complete text; the rest mirrors branch 2's edit return and
                        // save.
                        activity.runOnUiThread {
                        activity.dialogGX?.dismiss();
                        if (activity.isEdit) {
                            EventBus.getDefault()
                                .post(AllRefreshData("", "refresh", false))
                            val intent = Intent()
                            if (activity.marketPhotos != null) {
                                intent.putExtra("photos", activity.marketPhotos)
                            } else {
                                intent.putExtra("photos", activity.photos)
                            }
                            activity.setResult(1009, intent)
                            activity.finish()
                        } else {
                            val bean = FileDaoBean()
                            val time = System.currentTimeMillis()
                            bean.isFolder = false
                            bean.title =
                                activity.photos?.title ?: ""
                            bean.creatTime = time
                            bean.level = 0
                            bean.type = activity.contentType
                            bean.cardType = activity.cardType ?: ""
                            // Same record fields, insert key and status handling as branch 2.
                            bean.subImages = activity.photos?.let {
                                AllImageUtil.pathsToJson(
                                    it
                                )
                            }
                            bean.ocrString = activity.resultText
                            activity.mViewModel.insertFile(bean, "save_insert")
                            activity.mViewModel.status.observe(activity,
                                { if (it == "save_insert") {
                                    activity.dialogGX?.dismiss();
                                    EventBus.getDefault()
                                        .post(AllRefreshData("", "refresh", false))
                                    val intent = Intent()
                                    activity.setResult(999, intent)
                                    activity.finish()
                                }
                                })
                        }
                        }
                        }.start()
                    }
                })

            }
        }
    }
}
