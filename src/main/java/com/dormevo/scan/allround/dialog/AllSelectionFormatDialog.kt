/*
 * Shows a picker of target image formats, hiding the option equal to the format passed in, and
 * reports the picked label to a listener on confirm. The format buttons are spread over two radio
 * groups, rg_format_one and rg_format_two. Each button's click handler records its trimmed label
 * in chosenFormat and clears the other group, so only one button stays checked across both. The
 * confirm button reads chosenFormat, so a caller must register a listener with setConfirmListen
 * before showing the dialog for confirm to do anything.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.util.AllToastUtils

class AllSelectionFormatDialog : AllBZDialog {
    /**
     * The source format. init compares it case-sensitively against lowercase keys, so "JPG" or
     * null hides no button.
     */
    var format: String? = null
    /**
     * Holds the label text of the tapped button, not a format key. It stays empty until a button
     * is tapped, and confirm checks for that.
     */
    private var chosenFormat:String = ""
    var onClickListen: OnClickListen? = null
    override fun getContentViewId() = R.layout.duod_dialog_selection_format

    constructor(context: Context, format: String?) : super(context) {
        this.format = format
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_title).text = "目标格式"
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { v: View? ->
            dismiss()
        }
        // Hide the option matching the current format
        format?.run {
            // Only six keys are matched. "auto" and any unknown value fall to else and leave every
            // button visible.
            when (this) {
                "jpg" -> {
                    findViewById<RadioButton>(R.id.rb_jpg).visibility = View.GONE
                }
                "png" -> {
                    findViewById<RadioButton>(R.id.rb_png).visibility = View.GONE
                }
                "bmp" -> {
                    findViewById<RadioButton>(R.id.rb_bmp).visibility = View.GONE
                }
                "gif" -> {
                    findViewById<RadioButton>(R.id.rb_gif).visibility = View.GONE
                }
                "webp" -> {
                    findViewById<RadioButton>(R.id.rb_webp).visibility = View.GONE
                }
                "heic" ->{
                    findViewById<RadioButton>(R.id.rb_heic).visibility = View.GONE
                }
                else->{}
            }
        }

        // These four handlers clear rg_format_two, while the heic, gif and auto handlers below
        // clear rg_format_one. Clearing the opposite group is what keeps a single check across
        // both groups.
        findViewById<RadioButton>(R.id.rb_jpg).setOnClickListener {
            // The label is trimmed before it is stored, so a label " PNG " is kept as "PNG".
            findViewById<RadioButton>(R.id.rb_jpg).text.trim().also {
                chosenFormat = it.toString()
            }
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_png).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_png).text.trim().also {
                chosenFormat = it.toString()
            }
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_bmp).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_bmp).text.trim().also {
                chosenFormat = it.toString()
            }
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_webp).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_webp).text.trim().also {
                chosenFormat = it.toString()
            }
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_heic).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_heic).text.trim().also {
                chosenFormat = it.toString()
            }
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_gif).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_gif).text.trim().also {
                chosenFormat = it.toString()
            }
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_auto).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_auto).text.trim().also {
                chosenFormat = it.toString()
            }
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { v: View? ->
            onClickListen?.let {
                if(chosenFormat.isEmpty()){
                    AllToastUtils.showShort("请选择转换格式")
                }else{
                    // The listener runs before dismiss, so it still sees the dialog open.
                    it.onClickConfrim(chosenFormat)
                        dismiss()
                }

            }
        }
    }



    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickConfrim(format: String)
    }
}
