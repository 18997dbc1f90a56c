package com.dormevo.scan.allround.bean

/**
 * status 1 offers an update; configValue holds an AllSupUpdateInfoBean as JSON text.
 */
data class AllSupUpdateBean(
    var status: Int = 0,
    var configValue: String? = null
)
