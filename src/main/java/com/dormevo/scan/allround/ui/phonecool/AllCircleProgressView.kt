/*
 * Draws a ring gauge: a full background circle, and over it an arc that starts at twelve o'clock
 * and runs clockwise, sweeping progress out of 100. Progress is set at once or animated over 800
 * ms from its current value, and every change redraws the view.
 */
package com.dormevo.scan.allround.ui.phonecool

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** Ring gauge of the cooling tab: a background circle and a progress arc out of 100. */
class AllCircleProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var backgroundCircleColor = 0xFFE6EDFE.toInt()
        set(value) { field = value; invalidate() }
    var progressColor = 0xFF593FFD.toInt()
        set(value) { field = value; invalidate() }
    var progress = 0f
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val rect = RectF()

    fun setProgress(value: Float, animate: Boolean) {
        // Out-of-range values are clamped, so 130 becomes 100.
        val end = value.coerceIn(0f, 100f)
        if (!animate) {
            progress = end
            invalidate()
            return
        }
        ValueAnimator.ofFloat(progress, end).apply {
            duration = 800
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is 8% of the width, and the rect is inset by the stroke. For example, a width
        // of 200 gives a stroke of 16 and a rect from 16 to 184.
        val stroke = width * 0.08f
        paint.strokeWidth = stroke
        rect.set(stroke, stroke, width - stroke, height - stroke)
        paint.color = backgroundCircleColor
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = progressColor
        // -90 degrees is the top, so a progress of 25 sweeps 90 degrees, a quarter of the ring.
        canvas.drawArc(rect, -90f, 360f * progress / 100f, false, paint)
    }
}
