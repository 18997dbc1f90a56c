package com.dormevo.scan.allround.ui.huoshan.camera

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A tile of the picture picker: itemType 1 a gallery picture at url, 4 the camera tile.
 */
class AllChoosePicBean(var url: String, override val itemType: Int) : MultiItemEntity {
    constructor(itemType: Int) : this("", itemType)
}
