/*
 * Backs a photo grid where each AllPhotoAlbumBean row shows its picture through Glide and a
 * checked or unchecked box from isChoose, with box taps reported as child clicks. updateAllItems
 * sets every flag to the given value and redraws all rows. updateItems flips one flag and redraws
 * only that row.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context
import android.widget.ImageView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllPhotoAlbumBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.chad.library.adapter.base.BaseQuickAdapter

class AllPhotoComplateChooseAdapter(var mcontext: Context) : BaseQuickAdapter<AllPhotoAlbumBean, BaseViewHolder>(R.layout.duod_item_complate_chosse_photo) {
    init {
        addChildClickViewIds(R.id.iv_choose_state)
    }
    fun updateAllItems(choose:Boolean){
        val size = data.size
        for (i in 0 until size) {
            data[i].isChoose = choose
        }
        notifyDataSetChanged()
    }
    /**
     * position must lie in 0 until data.size, and the flag is only flipped, so two calls restore
     * the original state.
     */
    fun updateItems(position:Int){
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: AllPhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext)
                .load(item.path)
                .into(imageView)
        when {
            item.isChoose -> holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_yes)
            else -> holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_no)
        }
    }
}
