package com.dormevo.scan.allround.ext

import android.view.View

interface OnLazyClickListener : View.OnClickListener {
    /**
     * Called when a view has been clicked.
     */
    fun onLazyClick(v: View)

    /**
     * A null view is ignored; onLazyClick runs only when clickEnable accepts it.
     */
    override fun onClick(v: View?) {
        v?.let {
            if (clickEnable(it))//如果通过，则执行事件
                onLazyClick(it)
        }
    }
}
