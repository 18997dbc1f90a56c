/*
 * Orders FileDaoBean items by creatTime, oldest first; any other element type fails the cast.
 */
package com.dormevo.scan.allround.ui.mine

import com.dormevo.scan.allround.dao.FileDaoBean

import java.util.Comparator

class CreatTimeComparator<T>: Comparator<T> {
    override fun compare(o1:T, o2:T): Int {
       return compareValues((o1 as FileDaoBean).creatTime, (o2 as FileDaoBean).creatTime)
    }
}
