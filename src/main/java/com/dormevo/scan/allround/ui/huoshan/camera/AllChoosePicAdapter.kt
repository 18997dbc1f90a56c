/*
 * Binds a grid of gallery pictures (type 1) and one camera tile (type 4), and keeps the chosen
 * pictures as a set of adapter positions. Callers add or clear positions through the choose
 * methods and then refresh the list. Each bind of a picture reads the set to pick its check-box
 * image. Taps on the picture or camera view come back as child clicks.
 */
package com.dormevo.scan.allround.ui.huoshan.camera

import android.content.Context
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormevo.scan.allround.R

/**
 * Picture picker grid: the camera tile and the gallery pictures; chosen pictures are marked by position.
 */
class AllChoosePicAdapter(var mcontext: Context, data: MutableList<AllChoosePicBean>, intentType: Int) :
    BaseMultiItemQuickAdapter<AllChoosePicBean, BaseViewHolder>(data) {
    private val chosen = mutableSetOf<Int>()

    init {
        addItemType(1, R.layout.duod_item_photo_album)
        addItemType(4, R.layout.qt_item_choose_camera)
        addChildClickViewIds(R.id.iv_choose_pic, R.id.iv_choose_camera)
    }

    fun deleteAllChoosePicture() {
        chosen.clear()
    }

    fun setChooseOnePicture(position: Int, choose: Boolean) {
        if (choose) chosen.add(position) else chosen.remove(position)
    }

    fun setChooseTwoPicture(position: Int, choose: Boolean) {
        setChooseOnePicture(position, choose)
    }

    override fun convert(holder: BaseViewHolder, item: AllChoosePicBean) {
        if (item.itemType == 1) {
            Glide.with(mcontext).load(item.url).into(holder.getView(R.id.iv_choose_pic))
            // A mark belongs to a position, not to a picture, so it stays on that slot if the
            // list's items shift.
            holder.setImageResource(R.id.iv_choose_state,
                if (chosen.contains(holder.layoutPosition)) R.mipmap.check_box_yes else R.mipmap.check_box_no)
        }
    }
}
