/*
 * Handles taps on child views inside rows of the fragment's document list. The folder menu button
 * creates the folder options dialog once and keeps it on the fragment. Each tap then gives that
 * dialog a MoreFoldSaveListener for the tapped row's position and adapter, shows it, and loads the
 * row's title and child data. The check button toggles the row's selection in the adapter, then
 * recounts the chosen files to decide which of the top bar, search bar, file top bar and bottom
 * action bar are visible.
 */
package com.dormevo.scan.allround.ui.mine

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.AllMoreFoldDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class MoreFoldItemClickListener(
    val fragment: AllMineDocumentFragment
) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.iv_fold_more) {
            // The dialog is created once and reused, so the title and data passed here only reach
            // it on the first tap; later rows get theirs from setContent below.
            if (fragment.moreFoldDialog == null) {
                fragment.moreFoldDialog = AllMoreFoldDialog(
                    fragment!!.requireActivity(),
                    fragment.getDatas()[position].title,
                    fragment.getDatas()[position].fileDaoBeans
                )
            }
            // A new listener on every tap makes rename and delete act on the row just tapped, not
            // on a row from an earlier tap.
            fragment!!.moreFoldDialog!!.onSelectSaveListener = MoreFoldSaveListener(
                this, position,
                adapter
            )
            fragment.moreFoldDialog!!.showNow(
                fragment!!.childFragmentManager,
                "moreFoldDialog"
            )
            // Content is set after the dialog is shown, so a reused dialog displays this row's
            // title and data rather than the ones it was created with.
            fragment.moreFoldDialog!!.setContent(
                fragment.getDatas()[position].title,
                fragment.getDatas()[position].fileDaoBeans
            )
        }
        if (view.id == R.id.iv_check_file) {
            fragment!!.mAdapter!!.updateItems(position)
            // Count the chosen items that are files, not folders
            val length = fragment.getDatas().size
            var count = 0
            for (i in 0 until length) {
                if (fragment.getDatas()[i].isChoose && !fragment.getDatas()[i].isFolder) {
                    count++
                }
            }
            // Rename is hidden once two or more files are chosen; folders are not counted, so one
            // file plus any number of folders keeps it visible.
            if (count >= 2) {
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).setVisibility(View.GONE)
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).setVisibility(View.VISIBLE)
            }
            // With nothing chosen the normal top bar comes back; otherwise the bottom actions and
            // file top bar show. Search stays hidden either way.
            if (count == 0) {
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).setVisibility(View.GONE)
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).setVisibility(View.GONE)
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).setVisibility(View.GONE)
            } else {
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).setVisibility(View.VISIBLE)
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.GONE)
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).setVisibility(View.GONE)
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).setVisibility(View.VISIBLE)
            }
        }
    }
}
