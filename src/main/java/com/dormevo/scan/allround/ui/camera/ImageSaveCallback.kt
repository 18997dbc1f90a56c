/*
 * Handles the result of saving one captured photo to file. A failure is only logged. On success,
 * the path is appended to activity.photos on the UI thread. The screen then either opens preview,
 * when numberTip is reached or single mode is selected, or switches into multi-shot mode. For
 * contentType 1, cardType then decides the next step.
 */
package com.dormevo.scan.allround.ui.camera

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.dormevo.scan.allround.R
import java.io.File

class ImageSaveCallback(private val activity: AllCameraNewActivity, private val file: File) :
    ImageCapture.OnImageSavedCallback {
    override fun onError(exception: ImageCaptureException) {
        Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
        exception.printStackTrace()
    }

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // All view changes and the photos update run on the UI thread.
        activity.runOnUiThread {
            activity.photos += file.absolutePath //添加到集合中
            //关闭单多拍切换
            if (activity.photos!=null && activity.photos.size==activity.numberTip || activity.findViewById<TextView>(R.id.rb_take_single).isSelected){
                activity.toPreview()
                val rg_single_more = activity.findViewById<LinearLayout>(R.id.rg_single_more)
                if (activity.contentType == 1) {
                    rg_single_more.visibility = View.GONE
                }
            }else {
                val toastView = activity.findViewById<TextView>(R.id.tv_take_more_tip)
                toastView.visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.rb_take_single).visibility = View.GONE
                activity.findViewById<RadioButton>(R.id.rb_take_more).visibility = View.GONE

                activity.findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
                if (activity.contentType == 1) {
                    activity.findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                    val rg_single_more = activity.findViewById<LinearLayout>(R.id.rg_single_more)
                    rg_single_more.visibility = View.VISIBLE
                    // The counter is reset to 0/2 and hidden. Only the 卡证(双拼) branch below shows
                    // it again, as 1/2.
                    activity.findViewById<TextView>(R.id.tv_number).text = "0/2"
                    activity.findViewById<TextView>(R.id.tv_number).visibility = View.GONE

                    // cardType must be non-null or !! throws. Because contains is used, any label
                    // holding these texts matches. Two photos of a paired card open preview; one
                    // photo swaps the guide image or shows 1/2.
                    if ((activity.cardType!!.contains("身份证") || activity.cardType!!.contains("户口本(双拼)")
                            || activity.cardType!!.contains("卡证(双拼)"))
                        && activity.photos.size == 2
                    ) {
                        activity.toPreview()
                    } else if (activity.cardType!!.contains("身份证") && activity.photos.size == 1) {
                        activity.findViewById<ImageView>(R.id.iv_market)
                            .setImageResource(R.mipmap.ic_card_id_font)
                    } else if (activity.cardType!!.contains("户口本(双拼)") && activity.photos.size == 1) {
                        activity.findViewById<ImageView>(R.id.iv_market)
                            .setImageResource(R.mipmap.ic_hukou_four)
                    } else if (activity.cardType!!.contains("卡证(双拼)") && activity.photos.size == 1) {
                        activity.findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_number).text = "1/2"
                    }
                }
                // Runs in every multi-shot case, even after toPreview above.
                activity.showMorePhoto()
            }
        }
    }
}
