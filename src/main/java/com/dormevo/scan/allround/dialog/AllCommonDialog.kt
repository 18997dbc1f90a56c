/*
 * Supplies fixed answers to the configuration hooks of BaseDialogFragment: centered with no x or y
 * offset, a width scale of 1, no title, not cancelable, no enter or exit animation and false for
 * dimAmountIsZero. Layout id, view setup and dismissal are left empty, and the class is open so a
 * subclass can override any of these.
 */
package com.dormevo.scan.allround.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View

open class AllCommonDialog : BaseDialogFragment() {

    /**
     * Zero is not a valid resource id, so this names no layout until a subclass overrides it.
     */
    override fun getLayoutId(): Int = 0

    override fun dimAmountIsZero(): Boolean {
        return false
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getX(): Int {
        return 0
    }

    override fun getY(): Int {
        return 0
    }

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun hasTitle(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun animIn(): Int {
        return 0
    }

    override fun animOut(): Int {
        return 0
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun dismissDialog() {
    }
}
