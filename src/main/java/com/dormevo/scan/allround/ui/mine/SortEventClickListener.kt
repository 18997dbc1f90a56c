/*
 * On a sort event, shows the shared sort dialog with a new SortSelectListener and passes it the
 * fragment's isRefresh flag. The flag is then cleared, so only the first show after a refresh
 * receives true.
 */
package com.dormevo.scan.allround.ui.mine

import com.dormevo.scan.allround.dialog.AllSortDialog
import com.dormevo.scan.allround.util.AllRxUtils

class SortEventClickListener(
    val fragment: AllMineDocumentFragment
) : AllRxUtils.OnEvent {
    override fun onEventClick() {
        if (fragment.sortDialog == null) {
            fragment.sortDialog = AllSortDialog(fragment!!.requireActivity())
        }
        fragment.sortDialog!!.setOnSelectSaveListener(SortSelectListener(this))
        fragment.sortDialog!!.showNow(fragment!!.childFragmentManager, "sortDialog")
        fragment.sortDialog!!.setDefalut(fragment.isRefresh)
        fragment.isRefresh = false
    }
}
