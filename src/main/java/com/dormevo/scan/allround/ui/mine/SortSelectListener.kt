/*
 * Turns the sort option picked in the dialog into the fragment's sortType code and isInvertSord
 * flag, then calls sortData to reorder the list.
 */
package com.dormevo.scan.allround.ui.mine

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.AllSortDialog

class SortSelectListener(
    val sortListener: SortEventClickListener
) : AllSortDialog.OnSelectSaveListener {
    override fun save(which: Int) {
        // Codes are 1 and 0 for the a and z buttons, 3 and 2 for creat_u and creat, and 4 and 5
        // for update_u and update. The a button and the _u buttons set isInvertSord to false, and
        // the other three set it to true. For example, rv_sort_update gives sortType 5 with
        // isInvertSord true. An id that matches no branch changes nothing and skips the re-sort.
        when (which) {
            R.id.rb_sort_a -> {
                sortListener!!.fragment.sortType = 1
                sortListener!!.fragment.isInvertSord = false
                sortListener!!.fragment.sortData()
            }
            R.id.rb_sort_z -> {
                sortListener!!.fragment.sortType = 0
                sortListener!!.fragment.isInvertSord = true
                sortListener!!.fragment.sortData()
            }
            R.id.rv_sort_creat_u -> {
                sortListener!!.fragment.sortType = 3
                sortListener!!.fragment.isInvertSord = false
                sortListener!!.fragment.sortData()
            }
            R.id.rv_sort_creat -> {
                sortListener!!.fragment.sortType = 2
                sortListener!!.fragment.isInvertSord = true
                sortListener!!.fragment.sortData()
            }
            R.id.rv_sort_update_u -> {
                sortListener!!.fragment.sortType = 4
                sortListener!!.fragment.isInvertSord = false
                sortListener!!.fragment.sortData()
            }
            R.id.rv_sort_update -> {
                sortListener!!.fragment.sortType = 5
                sortListener!!.fragment.isInvertSord = true
                sortListener!!.fragment.sortData()
            }
        }
    }
}
