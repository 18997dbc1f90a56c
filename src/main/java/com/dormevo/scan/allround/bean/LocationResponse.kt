/*
 * A rectangle given by its left and top edges plus width and height, each 0 by default.
 */
package com.dormevo.scan.allround.bean

import java.io.Serializable

data class LocationResponse(
    var left: Int = 0,
    var top: Int = 0,
    var width: Int = 0,
    var height: Int = 0
) : Serializable
