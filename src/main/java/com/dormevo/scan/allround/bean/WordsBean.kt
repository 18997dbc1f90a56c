/*
 * One recognised text; AllOcrDocUtil collects each result's word as one line.
 */
package com.dormevo.scan.allround.bean

data class WordsBean(
    var word: String? = null
)
