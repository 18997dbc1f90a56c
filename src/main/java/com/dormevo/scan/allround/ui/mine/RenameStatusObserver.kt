/*
 * On a rename status tag, dismisses the progress dialog and redraws only the row at the listener's
 * mposition; null and other tags are ignored.
 */
package com.dormevo.scan.allround.ui.mine

import androidx.lifecycle.Observer

class RenameStatusObserver<T>(val owner: RenameConfirmListener) :
    Observer<String> {
    override fun onChanged(t: String?) {
        if (t != null && (t.equals("renmae_fifle") || t.equals("renmae_fold"))) {
            owner.fragment.progressDialog?.dismiss()
            owner.fragment.getDatas()
            owner.fragment.mAdapter.notifyItemChanged(owner.mposition)
        }
    }
}
