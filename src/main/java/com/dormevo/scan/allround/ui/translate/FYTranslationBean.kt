package com.dormevo.scan.allround.ui.translate

/**
 * A language: its Chinese name and its code in the translation request.
 * Equality, hashCode and copy are based on name and code.
 */
data class FYTranslationBean(
    var name: String,
    var code: String,

)
