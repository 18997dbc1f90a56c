package com.dormevo.scan.allround.ui.huoshan

/**
 * Result of a Volcengine visual request: the result field (base64 image or video), or error().
 */
interface AllHSCallBack {
    fun finish(result: String)

    fun error()
}
