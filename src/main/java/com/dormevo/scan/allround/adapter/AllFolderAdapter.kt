/*
 * Shows each FileDaoBean as a row that displays only its title, with no selection state and no
 * child click views registered.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dao.FileDaoBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.chad.library.adapter.base.BaseQuickAdapter

class AllFolderAdapter(var mcontext: Context) : BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.duod_item_folder) {

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        holder.setText(R.id.tv_folder_name,item.title)
    }
}
