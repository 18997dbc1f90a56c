/*
 * A folder action sheet built on ZMBaseDialog. init wires three buttons and fills in the title and
 * the item count. Rename and delete dismiss the sheet first and then report to
 * onSelectSaveListener; rename also calls confirmListen. setContent can be called again to change
 * the name and count, but it looks up views, which exist only after onCreate has set the content
 * view.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.dormevo.scan.allround.R
import com.google.gson.Gson

/**
 * The folder action sheet: rename reports 0, delete reports 2; the confirm listener hears rename
 * too.
 */
class AllMoreFoldDialog(
    context: Context,
    private var title: String,
    private var fileDaoBeans: String = ""
) : ZMBaseDialog(context) {
    var onSelectSaveListener: OnSelectSaveListener? = null
    private var confirmListen: (() -> Unit)? = null

    override fun getContentViewId() = R.layout.duod_dialog_more_fold

    override fun init() {
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            dismiss()
            onSelectSaveListener?.save(0)
            confirmListen?.invoke()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            dismiss()
            onSelectSaveListener?.save(2)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        setContent(title, fileDaoBeans)
    }

    fun setConfirmListen(confirmListen: () -> Unit) {
        this.confirmListen = confirmListen
    }

    /**
     * Shows the name and the number of entries held in the fileDaoBeans JSON list.
     */
    fun setContent(title: String, fileDaoBeans: String) {
        this.title = title
        this.fileDaoBeans = fileDaoBeans
        findViewById<TextView>(R.id.tv_title).text = title
        // An empty string counts as 0 without parsing; any other text must be a JSON array, so
        // ["a","b"] shows 2项.
        val count = if (fileDaoBeans.isEmpty()) 0 else Gson().fromJson(fileDaoBeans, List::class.java).size
        findViewById<TextView>(R.id.tv_number).text = "${count}项"
    }

    /**
     * Ignores manager and tag and shows the dialog directly.
     */
    fun showNow(manager: FragmentManager, tag: String) = show()

    /**
     * With no animators, show and dismiss in ZMBaseDialog start nothing extra.
     */
    override fun setEnterAnim(): Nothing? = null

    override fun setExitAnim(): Nothing? = null

    override fun setWidthScale() = 0.8f

    interface OnSelectSaveListener {
        fun save(which: Int)
    }
}
