/*
 * Treats null and zero-length character sequences alike as empty.
 */
package com.dormevo.scan.allround.util

object AllStringUtils {
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()
}
