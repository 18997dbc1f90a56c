/*
 * Converts to and from Base64. Encoding emits one unbroken line; null encodes to "" and decodes to
 * an empty array.
 */
package com.dormevo.scan.allround.util

import android.util.Base64

object AllBase64Util {
    fun encode(bytes: ByteArray?): String = if (bytes == null) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decode(str: String?): ByteArray = Base64.decode(str ?: "", Base64.DEFAULT)
}
