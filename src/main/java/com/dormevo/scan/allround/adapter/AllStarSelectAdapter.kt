/*
 * Lists AllStarBean entries with icon, name and time, and marks the row matching the position
 * saved under star_position as selected.
 */
package com.dormevo.scan.allround.adapter

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllStarBean
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

class AllStarSelectAdapter : BaseQuickAdapter<AllStarBean, BaseViewHolder>(R.layout.duod_item_star) {
    override fun convert(holder: BaseViewHolder, item: AllStarBean) {
        holder.setImageResource(R.id.iv_star_icon, item.id!!)
        holder.setText(R.id.tv_star_name, item.name!!)
        holder.setText(R.id.tv_star_time, item.timeJ!!)
        // The saved position is one-based: a stored 3 marks adapter row 2, and every other row
        // hides is_select.
        holder.setVisible(
            R.id.is_select,
            holder.adapterPosition == (AllMmkvUtil.getInt("star_position")) - 1
        )
    }
}
