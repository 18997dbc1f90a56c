/*
 * Finishes a folder delete once the view model status reports completion. It closes the progress
 * dialog, removes the row at top level and refreshes the adapter.
 */
package com.dormevo.scan.allround.ui.mine

import androidx.lifecycle.Observer

class OnClickConfrimObserver<T>(
    val confirm: ConfirmDeleteListener,
) : Observer<String> {
    override fun onChanged(status: String?) {
        if (status !== null) {
            if (status.equals("complate_delete_fold") || status.equals("complate_udapte_fold")) {
                if (confirm!!.saveListener!!.itemListener!!.fragment.progressDialog != null) {
                    confirm!!.saveListener!!.itemListener!!.fragment.progressDialog?.dismiss()
                }
                if (confirm!!.saveListener!!.itemListener!!.fragment.level == 0) {
                    // Inside a folder the child was removed before the update call, so a row is
                    // dropped here only at top level.
                    confirm!!.saveListener!!.itemListener!!.fragment.datas!!.removeAt(confirm!!.saveListener!!.position)
                }
                confirm!!.saveListener!!.adapter.notifyDataSetChanged()
            }
        }
    }
}
