/*
 * A Dialog base. onCreate sets the content view without a title, clears the window background and
 * sizes the window to setWidthScale of the screen width with wrapped height. It then calls init,
 * so subclasses can find their views there. show starts the enter animator after showing, and
 * dismiss starts the exit animator before dismissing.
 */
package com.dormevo.scan.allround.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

/**
 * A dialog of getContentViewId() on a clear window, setWidthScale() of the screen wide; init()
 * runs once the views exist.
 */
abstract class ZMBaseDialog(context: Context) : Dialog(context) {

    abstract fun getContentViewId(): Int

    abstract fun init()

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    abstract fun setWidthScale(): Float

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getContentViewId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // At 0.8 on a 1080 px screen, the window is 864 px wide.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        init()
    }

    override fun show() {
        super.show()
        setEnterAnim()?.start()
    }

    override fun dismiss() {
        setExitAnim()?.start()
        super.dismiss()
    }
}
