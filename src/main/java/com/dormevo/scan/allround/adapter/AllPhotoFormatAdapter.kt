/*
 * Binds each AllPhotoAlbumBean to a duod_item_photo_format row: Glide loads the picture from
 * item.path, and the name and format are shown as given.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context
import android.widget.ImageView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllPhotoAlbumBean
import com.dormevo.scan.allround.util.All2DateUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.File
import com.chad.library.adapter.base.BaseQuickAdapter

class AllPhotoFormatAdapter(var mcontext: Context) :
    BaseQuickAdapter<AllPhotoAlbumBean, BaseViewHolder>(R.layout.duod_item_photo_format) {
    override fun convert(holder: BaseViewHolder, item: AllPhotoAlbumBean) {
        val iv_choose_pic = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(iv_choose_pic)

        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_format, item.format)
        // The time is read from the file at item.path when the row is bound, not from the bean.
        holder.setText(R.id.tv_time,All2DateUtils.getFileLastModifiedTime(File(item.path)))
    }
}
