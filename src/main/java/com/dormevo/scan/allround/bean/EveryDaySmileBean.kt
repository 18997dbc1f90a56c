package com.dormevo.scan.allround.bean

/**
 * JiSu xiaohua/pic reply: msg "ok" on success, one page of jokes in result.list.
 */
data class EveryDaySmileBean(
    var status: Int = 0,
    var msg: String? = null,
    var result: SmileResult = SmileResult()
) {
    data class SmileResult(
        var total: Int = 0,
        var list: MutableList<SmileBean>? = null
    )
}
