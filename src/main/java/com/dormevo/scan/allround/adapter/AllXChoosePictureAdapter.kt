/*
 * Shows album photos with a checkbox each; selection lives in each bean's isChoose flag, which the
 * update methods change and convert draws as check_box_yes or check_box_no.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context
import android.widget.ImageView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllPhotoAlbumBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

class AllXChoosePictureAdapter(var mcontext: Context) :
    BaseQuickAdapter<AllPhotoAlbumBean, BaseViewHolder>(R.layout.duod_item_photo_album) {
    init {
        // Registers the checkbox so taps on it reach the adapter's child-click listener, where
        // callers pick which update method to run.
        addChildClickViewIds(R.id.iv_choose_state)
    }

    fun updateAllItems(choose: Boolean) {
        val size = data.size
        for (i in 0 until size) {
            data[i].isChoose = choose
        }
        notifyDataSetChanged()
    }

    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /**
     * Clears every flag, then toggles the one at position, which always ends true, so exactly one
     * item stays chosen; position must lie inside data.
     */
    fun updateSingleItems(position: Int) {
        val size = data.size
        for (i in 0 until size) {
            data[i].isChoose = false
        }
        data[position].isChoose = !data[position].isChoose
        notifyDataSetChanged()
    }


    override fun convert(holder: BaseViewHolder, item: AllPhotoAlbumBean) {
        val iv_choose_pic = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(iv_choose_pic)
        if (item.isChoose) {
            holder.setImageResource(R.id.iv_choose_state, R.mipmap.check_box_yes)
        } else {
            holder.setImageResource(R.id.iv_choose_state, R.mipmap.check_box_no)
        }
    }

}
