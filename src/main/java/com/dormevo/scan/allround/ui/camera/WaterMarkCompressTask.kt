/*
 * Compresses every page of a photo set with Luban, leaving files under 100 KB uncompressed. Each
 * page gets its own ImageCompressCallback holding its index. Calling the task starts all
 * compressions, and finished counts the pages completed.
 */
package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dao.Photo
import top.zibin.luban.Luban

class WaterMarkCompressTask(val photo: Photo, val listener:WaterMarkConfirmListener, val content:String) : () -> Unit {
    /** Pages done so far, counted by every page's compression callback. */
    var finished = 0

    override fun invoke() {
        compressAll()
    }

    //进行压缩
    public fun compressAll() {
        val paths = photo.paths!!
        val size = paths.size
        // One Luban request is launched per path, so each page reports through its own callback.
        for (i in 0 until size) {
            Luban.with(listener.event.activity)
                .load(photo.paths!![i])
                .ignoreBy(100)
                .setCompressListener(ImageCompressCallback(this, i)).launch()
        }
    }

}
