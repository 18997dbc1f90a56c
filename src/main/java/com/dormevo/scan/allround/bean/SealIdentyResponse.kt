package com.dormevo.scan.allround.bean

import java.io.Serializable

/**
 * Baidu ocr seal reply: one entry per seal, major holding the main text.
 */
data class SealIdentyResponse(
    var log_id: Long? = null,
    var result_num: Int = 0,
    var result: List<SealResult>? = null
) : Serializable {
    data class SealResult(
        var type: String? = null,
        var major: SealWords? = null,
        var minor: List<SealWords>? = null
    ) : Serializable

    data class SealWords(
        var words: String? = null
    ) : Serializable
}
