/*
 * Three nullable text fields: the app source, the channel name and the config key.
 */
package com.dormevo.scan.allround.bean

data class AllSupUpdateRequest(
    var appSource: String? = null,
    var channelName: String? = null,
    var configKey: String? = null
)
