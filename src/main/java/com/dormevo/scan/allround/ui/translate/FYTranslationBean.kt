package com.dormevo.scan.allround.ui.translate

/**
 * Equality, hashCode and copy are based on content and lable.
 */
data class FYTranslationBean(
    var content: String,
    var lable: String,

)
