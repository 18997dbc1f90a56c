package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dao.Photo
import kotlin.jvm.internal.Ref
import top.zibin.luban.Luban

class CompressTaskLambda(val photo: Photo, val index: Ref.IntRef, val listener:CardPhotoClickListener, val content:String) : () -> Unit {
    override fun invoke() {
        compressAll()
    }

    //进行压缩
    public fun compressAll() {
        val paths = photo.paths!!
        val size = paths.size
        // This starts one Luban job per path, and each reports back with its own index i. An empty
        // list starts nothing, so no callback ever runs.
        for (i in 0 until size) {
            Luban.with(listener.initListener.activity)
                .load(photo.paths!![i])
                .ignoreBy(100)
                .setCompressListener(ImageCompressCallback(this, i)).launch()
        }
    }

}
