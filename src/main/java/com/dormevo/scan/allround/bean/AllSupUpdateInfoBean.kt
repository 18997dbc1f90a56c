/*
 * Update details read from JSON; mustUpdate is kept as text, not as a Boolean.
 */
package com.dormevo.scan.allround.bean

data class AllSupUpdateInfoBean(
    var versionId: String? = null,
    var versionBody: String? = null,
    var downloadUrl: String? = null,
    var mustUpdate: String? = null
)
