/*
 * Backs a photo grid in which each AllPhotoAlbumBean row loads its path with Glide and shows a
 * checked or unchecked box from isChoose, with box taps reported as child clicks. Three methods
 * change flags in data and then refresh: set all, toggle one, or keep exactly one chosen.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context
import android.widget.ImageView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllPhotoAlbumBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.chad.library.adapter.base.BaseQuickAdapter

class AllChoosePictureAdapter(var mcontext: Context) : BaseQuickAdapter<AllPhotoAlbumBean, BaseViewHolder>(R.layout.duod_item_photo_album) {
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
    fun updateItems(position:Int){
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
    /**
     * Because every flag is cleared first, the toggle that follows always leaves position chosen.
     * For example, tapping row 2 twice keeps row 2 chosen rather than clearing it.
     */
    fun updateSingleItems(position:Int){
        val size = data.size
        for (i in 0 until size) {
            data[i].isChoose = false
        }
        data[position].isChoose = !data[position].isChoose
        notifyDataSetChanged()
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
