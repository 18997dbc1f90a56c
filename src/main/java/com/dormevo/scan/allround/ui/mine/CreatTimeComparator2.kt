package com.dormevo.scan.allround.ui.mine

import com.dormevo.scan.allround.dao.FileDaoBean

import java.util.Comparator

/**
 * Same ascending creatTime order as CreatTimeComparator1; other types throw ClassCastException.
 */
class CreatTimeComparator2<T>: Comparator<T> {
    override fun compare(o1:T, o2:T): Int {
       return compareValues((o1 as FileDaoBean).creatTime, (o2 as FileDaoBean).creatTime)
    }
}
