/*
 * Lists SmileBean texts, one per row, each prefixed with a running number.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.SmileBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.chad.library.adapter.base.BaseQuickAdapter

class AllEverydaySmileAdapter(var mcontext: Context) : BaseQuickAdapter<SmileBean,BaseViewHolder>(R.layout.item_today_history) {

    override fun convert(holder: BaseViewHolder, item: SmileBean) {
        // The number comes from the bound position, not from the bean, so the first row reads 1、
        // and the fourth reads 4、.
        holder.setText(R.id.tv_today_history_year, (holder.adapterPosition + 1).toString() + "、")
        holder.setText(R.id.tv_today_history_title, item.content)
    }
}
