package com.dormevo.scan.allround.bean

import java.io.Serializable

/**
 * Baidu image-classify car reply, best guess first in result.
 */
data class CarIdentyResponse(
    var log_id: Long? = null,
    var color_result: String? = null,
    var result: List<CarResult>? = null
) : Serializable {
    data class CarResult(
        var name: String? = null,
        var score: Double = 0.0,
        var year: String? = null
    ) : Serializable
}
