/*
 * Wraps a server reply; apiData returns data only for code 200 and otherwise throws
 * AllApiException.
 */
package com.dormevo.scan.allround.apiall

data class AllApiResult<T>(
    val code: Int,
    val message: String,
    var data: T
) {
    fun apiData(): T? {
        return if (code == 200) {
            data ?: data
        } else {
            throw AllApiException(code, message)
        }
    }
}
