/*
 * Runs on the UI thread after a page is counted and shows the finished count as progress. For the
 * last page index only, it closes the progress dialog and reloads the adapter with the marked
 * paths.
 */
package com.dormevo.scan.allround.ui.camera

class MarketRefreshRunnable(private val callback: ImageCompressCallback): Runnable {
    override fun run() {
        callback.task.listener.event.activity.updateProgress(callback.task.finished)
        if (callback.position == callback.task.photo.paths!!.size - 1) {
            //最后一张 关闭弹窗
            callback.task.listener.event.activity.dialogGX?.dismiss()
            callback.task.listener.event.activity.mAdapter.setNewInstance(callback.task.listener.event.activity.marketPhotos!!.paths)
        }
    }

}
