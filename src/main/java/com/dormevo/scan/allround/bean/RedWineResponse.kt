/*
 * The reply's result is a WineResult of Chinese and English text fields. Both classes are
 * Serializable because AllPhotoResultActivity reads a WineResult back with getSerializableExtra
 * and lists its fields.
 */
package com.dormevo.scan.allround.bean

import java.io.Serializable

/**
 * Baidu image-classify redwine reply.
 */
data class RedWineResponse(
    var log_id: Long? = null,
    var result: WineResult? = null
) : Serializable {
    data class WineResult(
        var wineNameCn: String? = null,
        var wineNameEn: String? = null,
        var countryCn: String? = null,
        var regionCn: String? = null,
        var wineryCn: String? = null,
        var classifyByColor: String? = null,
        var grapeCn: String? = null,
        var description: String? = null,
        var hasdetail: Int = 0
    ) : Serializable
}
