/*
 * Parcelable value for passing paths, type, title, card type, level, creation time, images and
 * optional qrtext between components in a Bundle or Intent.
 */
package com.dormevo.scan.allround.dao

import android.os.Parcelable
import com.dormevo.scan.allround.bean.AllBigBinder
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Photo(
        var paths: MutableList<String>? = null,
        var type: String = "",
        var title: String = "",
        var cardType: String = "",
        var level: Int = 0,
        var creatTime: Long = 0L,
        var images: MutableList<AllBigBinder>? = null,
        var qrtext : String ? = null
) : Parcelable
