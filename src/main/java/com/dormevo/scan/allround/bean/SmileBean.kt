/*
 * One entry of EveryDaySmileBean's list: a content text and a url.
 */
package com.dormevo.scan.allround.bean

data class SmileBean(
    var content: String? = null,
    var url: String? = null
)
