package com.dormevo.scan.allround.bean

import android.graphics.Bitmap
import android.os.Binder

/**
 * Carries a bitmap inside the process through a Parcel as a binder, past the Parcel size limit.
 */
class AllBigBinder(val bitmap: Bitmap? = null) : Binder()
