package com.dormevo.scan.allround.bean

/**
 * The data of Baidu's picture translation reply; pasteImg is the translated picture as Base64.
 */
data class TranslationResponse(
    var from: String? = null,
    var to: String? = null,
    var sumSrc: String? = null,
    var sumDst: String? = null,
    var pasteImg: String? = null
)
