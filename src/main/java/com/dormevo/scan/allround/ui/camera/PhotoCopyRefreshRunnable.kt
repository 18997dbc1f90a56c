package com.dormevo.scan.allround.ui.camera

/**
 * Reloads the preview adapter with the copied card paths in copyPhotos; it is posted to the UI
 * thread.
 */
class PhotoCopyRefreshRunnable(private val callback: ImageCompressCallback): Runnable {
    override fun run() {
        callback.task.listener.event.activity.mAdapter.setNewInstance(callback.task.listener.event.activity.copyPhotos!!.paths)
    }

}
