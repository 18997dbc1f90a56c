/*
 * Feedback fields held as nullable text; feedbackType is 1 unless another value is given.
 */
package com.dormevo.scan.allround.bean

data class AllSupFeedbackBean(
    var appSource: String? = null,
    var appVersion: String? = null,
    var deviceId: String? = null,
    var content: String? = null,
    var contactInformation: String? = null,
    var feedbackType: Int = 1
)
