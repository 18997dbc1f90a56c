/*
 * Deletes the chosen non-folder items in the fragment's current list once the user confirms. The
 * index i comes from getDatas() but is used directly on datas, childDatas or childTwoDatas
 * according to level, so getDatas() must return the list for that level. At level 0 each item is
 * deleted through the view model and dropped from datas. At deeper levels it is removed from its
 * child list, and the nested lists are serialized back to JSON up to the top-level record, which
 * is saved with updateFile. A status observer then restores the toolbar layout and dismisses the
 * progress dialog.
 */
package com.dormevo.scan.allround.ui.mine

import android.view.View
import android.widget.LinearLayout
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.google.gson.Gson

import androidx.lifecycle.Observer

class DeleteConfirmListener(val owner: DeleteClickListener) : AllCommonTipDialog.OnClickListen {
    override fun onClickConfrim() {
        if (owner.fragment.getDatas() != null && owner.fragment.getDatas().size > 0) {
            // Walks from the end so removing an item does not shift the indices still to visit
            for (i in owner.fragment.getDatas().size - 1 downTo  0) {
                // Folders are never deleted here, even when chosen; only selected files are.
                if ((owner.fragment.getDatas()[i].isChoose) && !owner.fragment.getDatas()[i].isFolder) {
                    // The progress dialog is shown only when the last index qualifies, because the
                    // loop visits that index first.
                    if (i == owner.fragment.getDatas().size - 1) {
                        owner.fragment.showProgressDialog()
                    }
                    if (owner.fragment.level == 0) {
                        owner.fragment.mViewModel.deleteFile(
                            owner.fragment.datas[i],
                            "complate_deleta_fifle"
                        )
                        owner.fragment.datas.remove(owner.fragment.datas[i])
                    } else if (owner.fragment.level == 1) {
                        var gson = Gson()
                        owner.fragment.childDatas.remove(owner.fragment.childDatas[i])
                        // Level 1 items live as JSON inside the parent record at positon, so the
                        // parent is rewritten and updated instead of deleting a row.
                        owner.fragment.datas[owner.fragment.positon].fileDaoBeans =
                            gson.toJson(owner.fragment.childDatas)

                        owner.fragment.mViewModel.updateFile(
                            owner.fragment.datas[owner.fragment.positon],
                            "complate_udapte_fifle"
                        )
                    } else if (owner.fragment.level == 2) {
                        var gson = Gson()
                        owner.fragment.childTwoDatas.remove(owner.fragment.childTwoDatas[i])
                        // Level 2 changes go up two layers: childTwoDatas into the child at
                        // childPositon, then childDatas into the top-level record.
                        owner.fragment.childDatas[owner.fragment.childPositon].fileDaoBeans =
                            gson.toJson(owner.fragment.childTwoDatas)
                        owner.fragment.datas[owner.fragment.positon].fileDaoBeans =
                            gson.toJson(owner.fragment.childDatas)

                        owner.fragment.mViewModel.updateFile(
                            owner.fragment.datas[owner.fragment.positon],
                            "complate_udapte_fifle"
                        )
                    }
                    // Each deleted item replaces the earlier observers and drops the stored status.
                    // On a matching status the observer shows the top bar, hides the search and
                    // selection bars and dismisses the progress dialog.
                    owner.fragment.mViewModel.status.removeObservers(owner.fragment)
                    owner.fragment.mViewModel.status.value = null
                    owner.fragment.mViewModel.status.observe(owner.fragment, Observer {
                        // Only the two delete tags act here; the cleared null value and every
                        // other tag are ignored.
                        if (it != null && (it.equals("complate_deleta_fifle") || it.equals("complate_udapte_fifle"))) {
                            owner.fragment.mAdapter.notifyDataSetChanged()
                            owner.fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility =
                                View.VISIBLE
                            owner.fragment.view!!
                                .findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                                View.GONE
                            owner.fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility =
                                View.GONE
                            owner.fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                View.GONE
                            owner.fragment.progressDialog?.dismiss()
                        }
                    })
                }
            }

        }
    }
}
