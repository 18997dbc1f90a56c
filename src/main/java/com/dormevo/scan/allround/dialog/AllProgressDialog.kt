/*
 * Progress dialog whose visible views depend on type. Type 1 shows only the spinner. Types 2 and 3
 * show spinner and bar with a tip line on a transparent content background, and type 3 replaces
 * the tip with an image-conversion message. Any other type leaves the layout as inflated, with a
 * working close button. updateProgress reads the dialog's view, so callers use it only after the
 * view has been created.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dormevo.scan.allround.R

class AllProgressDialog(var tcontext: Context, var type:Int=0) : AllCommonDialog() {

    /**
     * Sets progress, then max, then writes the pair as text, e.g. progress 3 and max 10 give
     * "3/10". For types 1 to 3 that text is hidden but still updated.
     */
    fun updateProgress(progress: Int,max:Int) {
        if (requireView().findViewById<ProgressBar>(R.id.scan_progressbar) != null) {
            requireView().findViewById<ProgressBar>(R.id.scan_progressbar).progress = progress
            requireView().findViewById<ProgressBar>(R.id.scan_progressbar).max=max
            requireView().findViewById<TextView>(R.id.tv_current_progress).text = "${progress}/${max}"
        }
    }
    override fun getLayoutId() = R.layout.duod_dialog_progress

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // The close button's listener is set above for every type, but types 1 to 3 hide it, so
        // those dialogs close only from code.
        if (type==1){
            requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).visibility=View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.scan_progressbar).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tv_current_progress).visibility=View.GONE
            requireView().findViewById<ImageView>(R.id.iv_close).visibility=View.GONE

        }else if (type==2 || type==3){
            requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).visibility=View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.scan_progressbar).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_current_progress).visibility=View.GONE
            requireView().findViewById<ImageView>(R.id.iv_close).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tv_title).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tv_tip).visibility=View.VISIBLE
            // Type 2 keeps the tip text the layout already has.
            if (type==3) requireView().findViewById<TextView>(R.id.tv_tip).text="图片格式转化中.."
            requireView().findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(tcontext.resources.getColor(R.color.transparent))


        }

    }

    /**
     * Window width as a share of the screen width, read by the base dialog.
     */
    override fun setWidthScale() = 0.8f
}
