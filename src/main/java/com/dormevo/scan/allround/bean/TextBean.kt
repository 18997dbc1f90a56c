package com.dormevo.scan.allround.bean

/**
 * A button text for CommonTipDialog; toString gives the text itself.
 */
class TextBean {
    private var text = ""

    fun setText(text: String) {
        this.text = text
    }

    override fun toString() = text
}
