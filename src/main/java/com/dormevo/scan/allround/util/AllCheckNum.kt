/*
 * Tells whether a string parses as a Java int or as a double that contains a dot, so "12" and
 * "1.5" pass while "1e3" and "3000000000" fail.
 */
package com.dormevo.scan.allround.util

object AllCheckNum {
    private fun isInteger(value: String): Boolean {
        return try {
            Integer.parseInt(value)
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    private fun isDouble(value: String): Boolean {
        return try {
            java.lang.Double.parseDouble(value)
            if (value.contains(".")) true else false
        } catch (e: NumberFormatException) {
            false
        }
    }



    fun isNumber(value: String?): Boolean {
        return isInteger(value!!) || isDouble(value)
    }
}
