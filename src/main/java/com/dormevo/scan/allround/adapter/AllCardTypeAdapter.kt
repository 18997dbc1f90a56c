/*
 * Backs a card-type picker: each row shows its type label, a background image chosen by matching
 * that label, and a selector frame that is visible only for the chosen row. Taps on the background
 * image arrive through the adapter's child click listener, and the owner then calls updateItem
 * with that position to move the single selection.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllCardTypeBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.chad.library.adapter.base.BaseQuickAdapter

class AllCardTypeAdapter(var mcontext: Context) : BaseQuickAdapter<AllCardTypeBean, BaseViewHolder>(R.layout.duod_item_card_type) {
    /**
     * Clears every chosen flag before setting the one at position, so exactly one item ends up
     * chosen; position must lie in 0 until data.size. A full redraw is used because the previously
     * chosen row could be anywhere in the list.
     */
    fun updateItem(position: Int) {
        for (i in 0 until data.size) {
            if (data[i].isChoose) {
                //清除之前的选中状态
                data[i].isChoose = false
            }
        }
        data[position].isChoose = true
        notifyDataSetChanged()
    }

    init {
        addChildClickViewIds(R.id.iv_card_bg)
    }

    override fun convert(holder: BaseViewHolder, item: AllCardTypeBean) {
        holder.setText(R.id.tv_card_type, item.type)
        when {
            item.isChoose ->  holder.setVisible(R.id.iv_card_selector_bg, true)
            else -> holder.setGone(R.id.iv_card_selector_bg, true)
        }
        when (item.type) {
            "卡证(双拼)" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_card_z_sh)
            "户口本(双拼)" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_hukou_double)
            "户口本" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_hukou_main)
            "卡证" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_card_z)
            "行驶证" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_xingshi)
            "驾驶证" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_jiashi)
            "身份证" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_card_id)
            "护照" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_huzhao)
            "银行卡" -> holder.setImageResource(R.id.iv_card_bg, R.mipmap.ic_card_bank)
        }
    }
}
