/*
 * Pairs a nullable words string with a nullable location, both defaulting to null, and is
 * Serializable.
 */
package com.dormevo.scan.allround.bean

import java.io.Serializable

data class WordsResponse (
    var words: String? = null,
    var location: LocationResponse? = null
): Serializable {
}
