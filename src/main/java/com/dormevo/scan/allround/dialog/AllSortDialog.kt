/*
 * Presents a sort-order dialog of six radio buttons and reports the user's pick to a caller. The
 * setters store a title, a preselected index and a click callback, which initView reads only once,
 * when the view is created, so they must be set before the dialog is shown. Each button first gets
 * a handler that passes its own view id to the OnSelectSaveListener. If a click callback is set,
 * those handlers are replaced by ones that pass the button's index in a fixed list. Either path
 * dismisses the dialog after reporting.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.dormevo.scan.allround.R

class AllSortDialog(val mContext: Context) : AllCommonDialog() {
    /**
     * The listener is read when a button is clicked, not at setup, so it can be assigned after the
     * view exists. While it is null, the id-based buttons do nothing and leave the dialog open.
     */
    var listener: OnSelectSaveListener? = null
    override fun getLayoutId(): Int = R.layout.duod_dialog_sort

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_creat).setOnClickListener {
            if (listener != null) {
                // Passes the button's resource id, not a list index, so a receiver must compare
                // the value against the R.id constants.
                listener!!.save(view!!.findViewById<RadioButton>(R.id.rv_sort_creat).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_creat_u).setOnClickListener {
            if (listener != null) {
                listener!!.save(view!!.findViewById<RadioButton>(R.id.rv_sort_creat_u).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_update_u).setOnClickListener {
            if (listener != null) {
                listener!!.save(view!!.findViewById<RadioButton>(R.id.rv_sort_update_u).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_update).setOnClickListener {
            if (listener != null) {
                listener!!.save(view!!.findViewById<RadioButton>(R.id.rv_sort_update).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rb_sort_a).setOnClickListener {
            if (listener != null) {
                listener!!.save(view!!.findViewById<RadioButton>(R.id.rb_sort_a).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rb_sort_z).setOnClickListener {
            if (listener != null) {
                listener!!.save(view!!.findViewById<RadioButton>(R.id.rb_sort_z).id)
                dismiss()
            }
        }
        // With an item click set, each button reports its place in this list: 0 name Z-A, 1 name
        // A-Z, 2 type descending, 3 type ascending, 4 oldest first, 5 newest first.
        headStr?.let { view!!.findViewById<TextView>(R.id.tv_title).text = it }
        // This loop runs after the id-based handlers are set, and setOnClickListener keeps only
        // the latest handler. So a set itemClick takes the place of listener on all six buttons.
        listOf(R.id.rb_sort_z, R.id.rb_sort_a, R.id.rv_sort_update, R.id.rv_sort_update_u, R.id.rv_sort_creat_u, R.id.rv_sort_creat)
            .forEachIndexed { position, id ->
                val button = view!!.findViewById<RadioButton>(id)
                // With the default of -1, no button is checked. For example, setDefultPosition(1)
                // checks rb_sort_a.
                if (position == defultPosition) button.isChecked = true
                itemClick?.let { click ->
                    button.setOnClickListener {
                        click(position)
                        dismiss()
                    }
                }
            }
    }

    interface OnSelectSaveListener {
        fun save(position: Int)
    }

    private var headStr: String? = null
    private var defultPosition = -1
    private var itemClick: ((Int) -> Unit)? = null

    fun setHeadStr(headStr: String) {
        this.headStr = headStr
    }

    fun setDefultPosition(position: Int) {
        defultPosition = position
    }

    fun setItemClick(itemClick: (Int) -> Unit) {
        this.itemClick = itemClick
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    /**
     * Looks the button up in the existing view, so it can only be called once the view has been
     * created. When isDefault is false, nothing changes.
     */
    fun setDefalut(isDefault: Boolean) {
        if (isDefault) run {
            val button = view!!.findViewById<RadioButton>(R.id.rv_sort_creat)
            button?.isChecked = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }
}
