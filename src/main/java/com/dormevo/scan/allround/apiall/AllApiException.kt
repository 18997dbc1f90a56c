/*
 * Carries a failed reply's code and message as an unchecked error.
 */
package com.dormevo.scan.allround.apiall

class AllApiException(var code: Int, override var message: String) : RuntimeException()
