package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dao.Photo
import com.google.gson.Gson

object AllImageUtil {

    /** The photo's page paths as the JSON list a stored record keeps. */
    fun pathsToJson(photo: Photo): String? = photo.paths?.let { Gson().toJson(it) }
}
