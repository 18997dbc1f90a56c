package com.dormevo.scan.allround.bean

/**
 * Baidu image-process stretch_restore reply: the restored picture as Base64.
 */
data class AllStretchRestoreResponse(
    var log_id: Long? = null,
    var image: String? = null
)
