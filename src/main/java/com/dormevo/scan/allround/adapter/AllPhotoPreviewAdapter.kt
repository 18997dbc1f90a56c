/*
 * Shows image sources as previews: each String item goes to Glide unchanged and loads into the
 * row's iv_choose_preview view, with no other state kept.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context
import android.widget.ImageView
import com.dormevo.scan.allround.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

class AllPhotoPreviewAdapter(var mcontext: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.duod_item_photo_preview) {
    override fun convert(holder: BaseViewHolder, item: String) {
        val iv_choose_preview = holder.getView<ImageView>(R.id.iv_choose_preview)
        Glide.with(mcontext).load(item).into(iv_choose_preview)
    }
}
