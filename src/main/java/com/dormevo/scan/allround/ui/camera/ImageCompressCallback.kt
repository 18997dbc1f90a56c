/*
 * Receives Luban's result for one page and stamps the text on it. The compressed file is decoded,
 * rotated by its stored angle, and passed with the task's text and the page index to the
 * activity's addMarket. For content type 1 with an ID card or double-page card type, it also shows
 * the page in one of two image views and snapshots the activity's marked paths into copyPhotos. A
 * decoded success or an error adds one to the task's shared finished counter and posts a
 * MarketRefreshRunnable to the UI thread.
 */
package com.dormevo.scan.allround.ui.camera

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.ext.readPictureDegree
import com.dormevo.scan.allround.ext.rotateBitmap
import com.bumptech.glide.Glide
import java.io.File
import top.zibin.luban.OnCompressListener

class ImageCompressCallback(val task: WaterMarkCompressTask, val position: Int) : OnCompressListener {
    override fun onSuccess(file: File) {
        val option  = BitmapFactory.Options()
        val readPictureDegree = readPictureDegree(file.absolutePath)//角度
        var bitpicture = BitmapFactory.decodeFile(file.absolutePath, option) //加载 图片

        // An angle of 0 keeps the decoded bitmap as is; any other angle replaces it with a rotated
        // copy.
        if (readPictureDegree != 0) {
            bitpicture   = rotateBitmap(bitpicture, readPictureDegree)//旋转
        }
        // If decoding yields null, this page is not stamped, counted or refreshed.
        if (bitpicture != null) {
            task.listener.event.activity.addMarket(bitpicture, task.content, position)
            val datatype = task.listener.event.activity.cardType
            //添加到一份原图list里面
            if (task.listener.event.activity.contentType == 1 &&
                    (datatype?.contains("身份证") == true ||
                            datatype?.contains("户口本(双拼)") == true ||
                            datatype?.contains("卡证(双拼)") == true)) {
                // Index 0 fills iv_one and every later index fills iv_two.
                if (position == 0) {
                    Glide.with(task.listener.event.activity).load(task.listener.event.activity.marketPhotos!!.paths!![position])
                        .into(task.listener.event.activity.findViewById<ImageView>(R.id.iv_one))
                } else {
                    Glide.with(task.listener.event.activity).load(task.listener.event.activity.marketPhotos!!.paths!![position])
                        .into(task.listener.event.activity.findViewById<ImageView>(R.id.iv_two))
                }
                // The paths are copied into a new list, so copyPhotos does not share its list with
                // marketPhotos; a null card type is stored as an empty string.
                val arrayList: ArrayList<String> = ArrayList<String>()
                arrayList.addAll(task.listener.event.activity.marketPhotos!!.paths!!)
                task.listener.event.activity.copyPhotos = Photo(arrayList, task.listener.event.activity.marketPhotos!!.type,
                        task.listener.event.activity.marketPhotos!!.title,
                        datatype ?: "", 0, task.listener.event.activity.marketPhotos!!.creatTime)
                // The adapter switches to copyPhotos only when the callback for the last index
                // runs.
                if (position == task.photo.paths!!.size - 1) {
                    task.listener.event.activity.runOnUiThread ( PhotoCopyRefreshRunnable(this))
                }
            }

            task.finished++
            //更新UI
            task.listener.event.activity.runOnUiThread ( MarketRefreshRunnable(this))

        }

    }

    /**
     * onError counts a failed image as done (its page stays unmarked), so progress completes and
     * the last index still closes the dialog and refreshes the list.
     */
    override fun onStart() {
    }

    override fun onError(e: Throwable) {
        task.finished++
        task.listener.event.activity.runOnUiThread(MarketRefreshRunnable(this))
    }
}
