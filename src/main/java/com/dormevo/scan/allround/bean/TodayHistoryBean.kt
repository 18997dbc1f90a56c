/*
 * Only a reply status and a message; status defaults to 0 and msg to null.
 */
package com.dormevo.scan.allround.bean

data class TodayHistoryBean(
    var status: Int = 0,
    var msg: String? = null
)
