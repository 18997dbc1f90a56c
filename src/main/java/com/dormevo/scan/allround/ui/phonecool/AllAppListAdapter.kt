/*
 * Binds a list of drawables, each to the icon view of one row.
 */
package com.dormevo.scan.allround.ui.phonecool

import android.content.Context
import android.graphics.drawable.Drawable

import com.dormevo.scan.allround.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** Icons of the installed apps being scanned. */
class AllAppListAdapter(var mcontext: Context) : BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.item_app_icon) {

    /**
     * The item is the drawable itself, so nothing is loaded here, and mcontext is not read.
     */
    override fun convert(holder: BaseViewHolder, item: Drawable) {
        holder.setImageDrawable(R.id.iv_app_icon, item)
    }
}
