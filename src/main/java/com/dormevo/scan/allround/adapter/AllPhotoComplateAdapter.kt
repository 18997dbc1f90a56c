/*
 * Shows a plain list of image strings, each loaded by Glide into one ImageView using the stored
 * context. It keeps no selection state and registers no child clicks.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context
import android.widget.ImageView

import com.dormevo.scan.allround.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.chad.library.adapter.base.BaseQuickAdapter

class AllPhotoComplateAdapter(var mcontext: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.duod_item_complate_photo) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(mcontext)
                .load(item)
                .into(imageView)
    }
}
