/*
 * One entry with an id, a name, two time texts, four Float scores that default to 0, and content
 * text.
 */
package com.dormevo.scan.allround.bean

data class AllStarBean(
    var id: Int? = null,
    var name: String? = null,
    var time: String? = null,
    var timeJ: String? = null,
    var overall: Float = 0f,
    var love: Float = 0f,
    var career: Float = 0f,
    var wealth: Float = 0f,
    var content: String? = null
)
