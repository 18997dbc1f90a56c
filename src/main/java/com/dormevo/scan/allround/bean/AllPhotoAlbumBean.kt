/*
 * One album picture: its path, name, format and time as text, plus a chosen flag.
 */
package com.dormevo.scan.allround.bean

data class AllPhotoAlbumBean(
    var path: String? = null,
    var name: String? = null,
    var format: String? = null,
    var time: String? = null,
    var isChoose: Boolean = false
)
