/*
 * Holds one line of the cooling step list and whether its tick has passed.
 */
package com.dormevo.scan.allround.ui.phonecool

data class AllPhoneCpuScanBean(
    var content: String,
    var isComplate: Boolean
)
