/*
 * Drives the add-watermark action of the photo preview. A click lazily creates one edit-content
 * dialog stored on the activity, attaches a confirm listener and shows the dialog. Confirming
 * empty text clears marketPhotos and points the previews and the adapter back at the unmarked
 * photo paths. Confirming text copies the current paths into a new marketPhotos Photo and shows
 * the progress dialog at zero. It then starts a background thread running WaterMarkCompressTask
 * with that copy, the listener and the text.
 */
package com.dormevo.scan.allround.ui.camera

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.util.AllRxUtils
import kotlin.concurrent.thread

class WaterMarkEvent(val activity: AllPhotoPreviewActivity) : AllRxUtils.OnEvent {
    override fun onEventClick() {
        // The dialog is built only once and kept on the activity; a new confirm listener is set on
        // it at every click.
        if (activity.editContentDialog == null) {
            activity.editContentDialog = AllEditContentDialog(activity, "添加水印", "请输入30字以下水印内容")
        }

        activity.editContentDialog!!.setConfirmListen(object : WaterMarkConfirmListener(this) {
            override fun onClickConfrim(content: String) {
                if (content.isEmpty()) {
                    activity.marketPhotos = null
                    // Two-sided card types show their images in the two preview slots
                    if (activity.contentType == 1 && (activity.cardType!!.startsWith("身份证") || activity.cardType!!.startsWith(
                            "户口本(双拼)"
                        ) || activity.cardType!!.startsWith("卡证(双拼)"))
                    ) {
                        // Copying into a new ArrayList gives copyPhotos its own path list instead
                        // of sharing the list held by photos.
                        val paths = ArrayList<String>()
                        paths.addAll(activity.photos!!.paths!!)
                        activity.copyPhotos = Photo(
                            paths,
                            activity.photos!!.type,
                            activity.photos!!.title,
                            activity.cardType
                                ?: "",
                            0,
                            activity.photos!!.creatTime
                        )
                        // Index 0 loads into iv_one and every later index into iv_two. With more
                        // than two paths, each later load targets iv_two again.
                        for (i in activity.copyPhotos!!.paths!!.indices) {
                            if (i == 0) {
                                Glide.with(activity).load(activity.copyPhotos!!.paths!![i])
                                    .into(activity.findViewById<ImageView>(R.id.iv_one))
                            } else {
                                Glide.with(activity).load(activity.copyPhotos!!.paths!![i])
                                    .into(activity.findViewById<ImageView>(R.id.iv_two))
                            }
                        }
                        // The adapter is handed the copy's path list, the same one whose images
                        // were just loaded into the two slots.
                        activity.mAdapter.setNewInstance(activity.copyPhotos!!.paths)
                    } else {
                        activity.mAdapter.setNewInstance(activity.photos!!.paths)
                    }
                } else {
                    // marketPhotos gets its own path list, so the watermark work starts from the
                    // current paths without sharing the list in photos.
                    val paths = ArrayList<String>()
                    paths.addAll(activity.photos!!.paths!!)
                    activity.marketPhotos =
                        Photo(
                            paths,
                            activity.photos!!.type,
                            activity.photos!!.title,
                            activity.cardType
                                ?: "",
                            0,
                            activity.photos!!.creatTime
                        )
                    if (activity.marketPhotos != null) {
                        if (activity.dialogGX == null) {
                            activity.dialogGX = AllProgressDialog(activity)
                        }
                        activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                        activity.updateProgress(0)
                        // The task runs on a new thread, not the main thread. It receives the
                        // copied photos, this listener and the entered watermark text.
                        thread(block = WaterMarkCompressTask(
                            activity.marketPhotos!!, this, content
                        ))
                    }
                }
            }
        })
        activity.editContentDialog!!.show()
    }
}

/** The watermark dialog's confirm listener; event is the WaterMarkEvent that opened the dialog. */
abstract class WaterMarkConfirmListener(val event: WaterMarkEvent) : AllEditContentDialog.OnClickListen
