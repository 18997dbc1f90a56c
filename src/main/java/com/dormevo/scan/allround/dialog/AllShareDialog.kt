/*
 * Offers save and share choices for a document under an editable title, and reports each choice to
 * a listener as a numeric type. Two tabs, tv_pdf and tv_photo, swap which save button is visible
 * and which tab has the highlighted background. Save-to-ben reports 0, save-to-album 1 and more 2,
 * each followed by dismiss. Tapping the title opens a rename dialog whose result updates the title
 * and reports type 3 with the new name.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dormevo.scan.allround.R

class AllShareDialog : AllCommonDialog {
    var title = ""
    var listener: OnSelectSaveListener? = null
    val mContext: Context

    constructor(mContext: Context, title: String) : super() {
        this.mContext = mContext
        this.title = title
    }

    override fun getLayoutId(): Int {
        return R.layout.duod_dialog_share
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        // The pdf and photo tabs mirror each other: each shows its own save button, hides the
        // other, highlights itself and clears the other tab's background.
        requireView().findViewById<TextView>(R.id.tv_pdf).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_save_ben).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_save_album).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_pdf)
                .setBackgroundResource(R.drawable.shape_fff_8)
            requireView().findViewById<TextView>(R.id.tv_photo)
                .setBackgroundColor(resources.getColor(R.color.transparent))
        }
        requireView().findViewById<TextView>(R.id.tv_photo).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_save_album).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_save_ben).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_photo)
                .setBackgroundResource(R.drawable.shape_fff_8)
            requireView().findViewById<TextView>(R.id.tv_pdf)
                .setBackgroundColor(resources.getColor(R.color.transparent))

        }
        requireView().findViewById<TextView>(R.id.tv_save_ben).setOnClickListener {
            // Types 0 to 2 pass an empty content string; only the rename path, type 3, sends text.
            listener?.save(0, "")
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_save_album).setOnClickListener {
            listener?.save(1, "")
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener {
            listener?.save(2, "")
            dismiss()
        }

        // Tapping the title opens a rename dialog
        requireView().findViewById<TextView>(R.id.tv_title).setOnClickListener {
            AllEditContentDialog(requireActivity(),"重命名","重命名",title)
                .apply {
                    setConfirmListen(object : AllEditContentDialog.OnClickListen {
                        override fun onClickConfrim(content: String) {
                            // Without a listener the rename result is dropped, and neither the
                            // shown title nor the title field changes.
                            this@AllShareDialog.listener?.let {
                                requireView().findViewById<TextView>(R.id.tv_title).text = content
                                this@AllShareDialog.title = content
                                // The title field is updated before the callback, so reopening
                                // rename starts from the new name.
                                it.save(3, content)
                            }
                        }


                    })
                }.show()
        }

    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?){
        this.listener = listener
    }
    interface OnSelectSaveListener {
        fun save(type: Int, content: String)
    }
}
