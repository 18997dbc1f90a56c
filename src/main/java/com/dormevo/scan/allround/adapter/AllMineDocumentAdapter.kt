/*
 * Renders a mixed list of folders and scanned files from FileDaoBean records, parsing their JSON
 * text fields with Gson each time a row binds. Folder rows show a title and a child count. File
 * rows show the first image, the page count, the creation time, a feature label and a check box.
 * The select methods change isChoose in data and then refresh, and taps on the more and check
 * icons arrive as child clicks.
 */
package com.dormevo.scan.allround.adapter

import android.content.Context
import android.widget.ImageView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.util.All2DateUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.chad.library.adapter.base.BaseQuickAdapter

class AllMineDocumentAdapter(var mcontext: Context) : BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.duod_item_document) {
    init {
        addChildClickViewIds(R.id.iv_fold_more)
        addChildClickViewIds(R.id.iv_check_file)
    }
    /**
     * Select-all skips folders, so only file rows change; a folder's isChoose keeps whatever value
     * it already had.
     */
    fun updateAllItems(choose: Boolean) {
        val size = data.size
        for (i in 0 until size) {
            if(!data[i].isFolder){
                data[i].isChoose = choose
            }
        }
        notifyDataSetChanged()
    }
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        // Folders and files share one layout. Each branch shows one block and hides the other; a
        // file without images shows neither.
        if(item.isFolder){
            holder.setVisible(R.id.ly_fold,true)
            holder.setGone(R.id.ly_file,true)
            holder.setText(R.id.tv__fold_title,item.title)
            val type = object : TypeToken<List<FileDaoBean>>() {}.type //转 “[ ]”
            val gson = Gson()
            // fileDaoBeans holds a JSON array of child records, and only its length is used: three
            // entries show 3项. A null or empty string shows 0项 without parsing.
            if(item.fileDaoBeans!=null&&item.fileDaoBeans.isNotEmpty()){
                val fromJson = gson.fromJson<List<FileDaoBean>>(item.fileDaoBeans, type)
                holder.setText(R.id.tv_fold_number,fromJson.size.toString()+"项")
            }else{
                holder.setText(R.id.tv_fold_number,"0项")
            }
        }else{
            if(item.images!=null&&item.images.isNotEmpty()){
                holder.setGone(R.id.ly_fold,true)
                holder.setVisible(R.id.ly_file,true)
                val type = object : TypeToken<List<String>>() {}.type //转 “[ ]”
                val gson = Gson()
                // images is a JSON array of image paths; the first one becomes the thumbnail and
                // the array size fills the page count. An empty array loads no thumbnail but still
                // shows 0.
                val fromJson = gson.fromJson<List<String>>(item.images, type)
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                if(fromJson.size>0){
                    Glide.with(mcontext)
                            .load(fromJson.get(0))
                            .into(imageView)
                }
                holder.setText(R.id.tv_file_title,item.title)
                holder.setText(R.id.tv_image_number,fromJson.size.toString())
                holder.setText(R.id.tv_time,All2DateUtils.convertMsToDate1(item.creatTime))
                holder.setText(R.id.tv_type,getType(item.type))
                if(item.isChoose){
                    holder.setImageResource(R.id.iv_check_file,R.mipmap.check_box_yes)
                }else{
                    holder.setImageResource(R.id.iv_check_file,R.mipmap.ic_check_no)
                }
            }else{
                holder.setGone(R.id.ly_fold,true)
                holder.setGone(R.id.ly_file,true)
            }
        }

    }
    /**
     * Maps the record's type code to a feature label. Codes 1 to 8 each have their own label, and
     * any other value, such as 0 or a negative number, falls to the else label.
     */
    private fun getType(type:Int):String{
        when(type){
            1->return "证件扫描"
            2->return "文字识别"
            3->return "红酒识别"
            4->return "营业执照核验"
            5->return "格式转换"
            6->return "拍照翻译"
            7->return "车辆识别"
            8->return "印章识别"
            else->return "文档扫描"
        }
    }
}
