/*
 * Pairs an id with a result text; both are null until set.
 */
package com.dormevo.scan.allround.bean

data class AllSupHistoryBean(
    var id: String? = null,
    var result: String? = null
)
