/*
 * Holds a protocol type and its URL, both null until set.
 */
package com.dormevo.scan.allround.bean

data class AllAgreementConfig(
    var protocolType: Int? = null,
    var protocolUrl: String? = null
)
