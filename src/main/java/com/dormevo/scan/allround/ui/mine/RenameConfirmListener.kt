/*
 * Applies a confirmed rename to the item at mposition in the fragment's current list and saves it
 * through the view model. statusTag picks the UI work first: a folder rename closes the
 * more-options dialog and shows progress, while a file rename leaves selection mode and clears the
 * selection in the adapter. The new title and update time are then set on the item. For levels 1
 * and 2 the nested JSON is rebuilt, and the top-level record is saved. RenameStatusObserver
 * refreshes the row when the status tag comes back.
 */
package com.dormevo.scan.allround.ui.mine

import android.view.View
import android.widget.LinearLayout
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.google.gson.Gson

/**
 * statusTag, "renmae_fold" or "renmae_fifle", is handed to updateFile. mposition indexes getDatas().
 */
class RenameConfirmListener(
    val fragment: AllMineDocumentFragment,
    val statusTag: String,
    val mposition: Int
) : AllEditContentDialog.OnClickListen {
    override fun onClickConfrim(content: String) {
        // i begins as the top-level parent index and becomes mposition only at level 0, so deeper
        // renames save the parent record that holds the JSON.
        var i = fragment.positon
        if (statusTag.equals("renmae_fold")) {
            fragment.moreFoldDialog?.dismiss()
            fragment.showProgressDialog()
        } else if (statusTag.equals("renmae_fifle")) {
            if (i == 0) {
                fragment.showProgressDialog()
            }
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility =
                View.VISIBLE
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility =
                View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                View.GONE
            fragment.mAdapter.updateAllItems(false)

        }
        if (fragment.level == 0) {
            i = mposition
            fragment.getDatas()[mposition].apply {
                title = content
                updateTime = System.currentTimeMillis()
            }
        } else if (fragment.level == 1) {
            fragment.getDatas()[mposition].apply {
                title = content
                updateTime = System.currentTimeMillis()
            }
            var gson = Gson()
            fragment.datas[fragment.positon].fileDaoBeans =
                gson.toJson(fragment.childDatas)

        } else if (fragment.level == 2) {
            fragment.getDatas()[mposition].apply {
                title = content
                updateTime = System.currentTimeMillis()
            }
            var gson = Gson()
            fragment.childDatas[fragment.childPositon].fileDaoBeans =
                gson.toJson(fragment.childTwoDatas)
            fragment.datas[fragment.positon].fileDaoBeans =
                gson.toJson(fragment.childDatas)
        }
        fragment.mViewModel.updateFile(
            fragment.datas[i],
            statusTag
        )
        // The observer acts only on the rename tags, dismissing progress and redrawing the row at
        // mposition.
        fragment.mViewModel.status.observe(fragment, RenameStatusObserver<String>(this))

    }
}
