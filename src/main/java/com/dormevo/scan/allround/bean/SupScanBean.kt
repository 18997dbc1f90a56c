package com.dormevo.scan.allround.bean

/**
 * Baidu ocr general_basic reply.
 */
data class SupScanBean(
    var log_id: Long? = null,
    var words_result_num: Int = 0,
    var words_result: List<WordsResultBean>? = null
)
