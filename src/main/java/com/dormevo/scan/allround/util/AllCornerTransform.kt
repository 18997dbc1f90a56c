/*
 * A Glide bitmap transformation. It centre-crops to the target size, then paints the crop through
 * a shader into a new bitmap as a rounded rectangle, and repaints the chosen corners as square
 * patches. Set the corner flags before handing the transformation to Glide, because the flags feed
 * the cache key and equality along with the radius.
 */
package com.dormevo.scan.allround.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Glide transformation: centre crop with rounded corners; setExceptCorner keeps some square. */
class AllCornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        // Each patch is radius by radius and drawn with the same shader, so it refills the
        // rounded-off corner with the matching image pixels. For example, with radius 20 on a
        // bitmap 200 wide, the right-top patch covers x 180 to 200 and y 0 to 20.
        if (exceptLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (exceptRightTop) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (exceptRightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    /**
     * The key holds the radius and all four flags, so results with different corners get different
     * disk cache entries.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("AllCornerTransform$radius$exceptLeftTop$exceptRightTop$exceptLeftBottom$exceptRightBottom".toByteArray())
    }

    override fun equals(other: Any?) = other is AllCornerTransform && other.radius == radius &&
            other.exceptLeftTop == exceptLeftTop && other.exceptRightTop == exceptRightTop &&
            other.exceptLeftBottom == exceptLeftBottom && other.exceptRightBottom == exceptRightBottom

    /**
     * Hashing only the radius agrees with equals, because equal transforms always have equal
     * radii.
     */
    override fun hashCode() = radius.hashCode()
}
