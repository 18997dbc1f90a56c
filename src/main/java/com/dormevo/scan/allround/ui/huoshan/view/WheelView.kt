package com.dormevo.scan.allround.ui.huoshan.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A vertical wheel of texts: the row in the middle is the selection; a row is selected by a tap,
 * by setSelection or by scrolling it to the middle. Every selection is reported to the listener.
 */
open class WheelView(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    open class OnWheelViewListener {
        open fun onSelected(index: Int, item: String) {}
    }

    var onWheelViewListener: OnWheelViewListener? = null
    var selectedIndex = 0
    protected var selectedColor = Color.BLACK
    /** Rows at each end that cannot be selected. */
    protected var ends = 0
    private var items: List<String> = emptyList()
    private val rowHeight = (40 * resources.displayMetrics.density).toInt()
    private val box = LinearLayout(context)

    init {
        isVerticalScrollBarEnabled = false
        box.orientation = LinearLayout.VERTICAL
        addView(box)
    }

    fun setItems(list: List<String>) {
        items = list
        box.removeAllViews()
        list.forEachIndexed { i, item ->
            val row = TextView(context)
            row.text = item
            row.gravity = Gravity.CENTER
            row.textSize = 16f
            row.setOnClickListener { setSelection(i) }
            box.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight))
        }
        setSelection(selectedIndex)
    }

    fun setSelection(position: Int) {
        if (items.size <= 2 * ends) return
        selectedIndex = position.coerceIn(ends, items.size - 1 - ends)
        for (i in 0 until box.childCount) {
            (box.getChildAt(i) as TextView).setTextColor(if (i == selectedIndex) selectedColor else Color.GRAY)
        }
        post { smoothScrollTo(0, selectedIndex * rowHeight) }
        onWheelViewListener?.onSelected(selectedIndex, items[selectedIndex])
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Room above the first row and below the last, so that each row can reach the middle.
        val room = (MeasureSpec.getSize(heightMeasureSpec) - rowHeight) / 2
        box.setPadding(0, room, 0, room)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { scrollTo(0, selectedIndex * rowHeight) }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) postDelayed(settle, 150)
        return super.onTouchEvent(ev)
    }

    /** Selects the row in the middle once scrolling has stopped. */
    private val settle = object : Runnable {
        var lastY = -1

        override fun run() {
            if (scrollY != lastY) {
                lastY = scrollY
                postDelayed(this, 150)
            } else if ((scrollY + rowHeight / 2) / rowHeight != selectedIndex) {
                setSelection((scrollY + rowHeight / 2) / rowHeight)
            }
        }
    }
}
