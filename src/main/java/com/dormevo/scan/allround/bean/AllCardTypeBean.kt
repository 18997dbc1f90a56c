/*
 * Pairs a card type name with whether it is chosen in a list.
 */
package com.dormevo.scan.allround.bean

data class AllCardTypeBean(
    var type: String? = null,
    var isChoose: Boolean = false
)
