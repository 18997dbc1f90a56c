package com.dormevo.scan.allround.bean

/**
 * Baidu ocr business_license reply: words_result maps each field name to its words.
 */
data class BusinessLicenseResponse(
    var log_id: Long? = null,
    var words_result_num: Int = 0,
    var words_result: HashMap<String, WordsResponse>? = null
)
