package com.dormevo.scan.allround.ui.translate

import android.content.Context
import android.util.AttributeSet
import com.dormevo.scan.allround.ui.huoshan.view.WheelView

/**
 * The language wheel: shows each bean's name; the blank rows at both ends are not selectable,
 * so the selection starts on the first language.
 */
class FYWheelView(context: Context, attrs: AttributeSet? = null) : WheelView(context, attrs) {

    interface OnWheelViewListener {
        fun onSelected(selectedIndex: Int, item: String?)
    }

    init {
        ends = 1
    }

    fun setSelectedTextColor(color: Int) {
        selectedColor = color
    }

    @JvmName("setBeans")
    fun setItems(list: List<FYTranslationBean>) {
        setItems(list.map { it.name })
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        onWheelViewListener = object : WheelView.OnWheelViewListener() {
            override fun onSelected(index: Int, item: String) {
                listener.onSelected(index, item)
            }
        }
    }
}
