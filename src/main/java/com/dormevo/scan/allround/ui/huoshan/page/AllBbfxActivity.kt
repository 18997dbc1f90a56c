/*
 * Shows a chosen photo next to up to five server-made variants and saves the one the user picks.
 * The photo path comes from the launching intent, and imageType records which of the six tiles is
 * selected. Each tile tap runs toCreateComicImage, which shows a cached bitmap or calls loadRxml.
 * loadRxml compresses the photo, Base64-encodes it and sends it through AllHSUtils. The reply is
 * decoded by loadFinish into the bitmap slot for the current imageType. Saving writes the selected
 * image to a file, asks the media scanner to index it and closes the screen.
 */
package com.dormevo.scan.allround.ui.huoshan.page

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.ui.huoshan.AllHSCallBack
import com.dormevo.scan.allround.ui.huoshan.AllHSUtils
import com.dormevo.scan.allround.ui.huoshan.AllLoadingDialog
import com.dormevo.scan.allround.ui.huoshan.AllRXMHFailDialog
import com.dormevo.scan.allround.util.AllBase64Util
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllSharedPreUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.bumptech.glide.Glide

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * PS：人像美化
 *
 */
class AllBbfxActivity : BaseAllActivity() {

    /**
     * Read from the "imageUri" extra. It is used both as a Glide source and as a plain file path
     * by AllFileUtils.readFileByBytes and getFileByPath, so it must name a readable local file.
     */
    private var imageUris : String? = null

    /**
     * Created on the first call to loading() and reused for every later request.
     */
    private var yjLoadingDialog: AllLoadingDialog? = null

    // 0=原图  1~5=各发型效果
    private var imageType : Int = 0

    /**
     * Read from the "contentType" extra, or 1 if that extra is absent. It is only passed on as the
     * first argument of loadHS.
     */
    private var homeDisplayType : Int = 1

    /**
     * Cache slots for choices 1 to 5, where bitmapN belongs to imageType N. A slot stays null
     * until loadFinish fills it, and a non-null slot stops any further request for that choice.
     */
    var bitmap1 : Bitmap? = null
    var bitmap2 : Bitmap? = null
    var bitmap3 : Bitmap? = null
    var bitmap4 : Bitmap? = null
    var bitmap5 : Bitmap? = null
    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_bbfx
    }

    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_picture_bbfx_all))
        val mIntent = intent
        if (mIntent != null) {
            // If the extras are missing, homeDisplayType keeps 1 and imageUris stays null.
            homeDisplayType = mIntent.getIntExtra("contentType", 1)
            imageUris = mIntent.getStringExtra("imageUri")
        }
        // The main preview and the original-photo tile both start out with the unedited photo.
        // Only the tile has a placeholder.
        Glide.with(this)
            .load(imageUris)
            .into(findViewById(R.id.iv_picture_bbfx_picture))

        Glide.with(this)
            .load(imageUris)
            .placeholder(R.mipmap.camera_default_pic)
            .into(findViewById(R.id.iv_picture_bbfx_yuantu))

        // The screen opens with the original selected, so exactly one marker shows from the start.
        imageType = 0
        initSelect()

        // Save acts on whatever imageType is selected when the tap happens.
        AllRxUtils.doubleClick(findViewById(R.id.tv_picture_bbfx_save), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                toPictureComposition()
            }
        })

        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Each tile sets imageType before calling toCreateComicImage, because that method and
        // everything it calls read the field rather than take a parameter.
        AllRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_yuantu), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 0
                toCreateComicImage()
            }
        })

        AllRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_liuhai), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 1
                toCreateComicImage()
            }
        })

        AllRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_changfa), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 2
                toCreateComicImage()
            }
        })

        AllRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_liuchang), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 3
                toCreateComicImage()
            }
        })

        AllRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_zengfa), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 4
                toCreateComicImage()
            }
        })

        AllRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_zhifa), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 5
                toCreateComicImage()
            }
        })
    }

    override fun initData()   {}

    /**
     * Shows the marker whose number equals imageType and hides the other five. A value outside 0
     * to 5 hides all six.
     */
    private fun initSelect(){
        findViewById<View>(R.id.view_select_0).visibility = if(imageType == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility= if(imageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility= if(imageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility= if(imageType == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility= if(imageType == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility= if(imageType == 5) View.VISIBLE else View.GONE
    }

    /**
     * Refreshes the markers and reloads the preview with an empty source before the new choice is
     * drawn. This keeps the previous variant from staying on screen while a request runs.
     */
    private fun resetui(){
        initSelect()
        Glide.with(this)
            .load("")
            .into(findViewById(R.id.iv_picture_bbfx_picture))
    }

    /**
     * Picks the image for imageType from the cache. For example, the first tap on choice 3 finds
     * bitmap3 null and starts loadRxml. A later tap on choice 3 finds bitmap3 filled by loadFinish
     * and shows it with no network call.
     */
    private fun toCreateComicImage(){
        resetui()
        when(imageType){
            0 -> {
                Glide.with(this)
                    .load(imageUris)
                    .into(findViewById(R.id.iv_picture_bbfx_picture))
            }
            1 ->{
                if(bitmap1 == null){
                     loadRxml()
                }else{
                    Glide.with(this)
                        .load(bitmap1)
                        .into(findViewById(R.id.iv_picture_bbfx_picture))
                }
            }
            2 ->{
                if(bitmap2 == null){
                    loadRxml()
                }else{
                    Glide.with(this)
                        .load(bitmap2)
                        .into(findViewById(R.id.iv_picture_bbfx_picture))
                }
            }
            3 ->{
                if(bitmap3 == null){
                    loadRxml()
                }else{
                    Glide.with(this)
                        .load(bitmap3)
                        .into(findViewById(R.id.iv_picture_bbfx_picture))
                }
            }
            4 ->{
                if(bitmap4 == null){
                    loadRxml()
                }else{
                    Glide.with(this)
                        .load(bitmap4)
                        .into(findViewById(R.id.iv_picture_bbfx_picture))
                }
            }
            5 ->{
                if(bitmap5 == null){
                    loadRxml()
                }else{
                    Glide.with(this)
                        .load(bitmap5)
                        .into(findViewById(R.id.iv_picture_bbfx_picture))
                }
            }
        }
    }

    /**
     * A null bitmap means this variant was never loaded or failed to load, so the user is told to
     * generate it again and the screen stays open.
     */
    private fun savePicture(bitmap : Bitmap? = null) {
        try {
            if (bitmap != null) {
                // AllFileUtils.saveBitmap returns the written path, which is used below both for
                // the scan broadcast and for the "templates" list.
                val s = AllFileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put("_data", s)
                values.put("mime_type", "image/commic")
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$s")))
                // New paths go to index 0, so the "templates" list runs from newest to oldest. A
                // missing or empty list is replaced by a new one that holds just this path.
                var dataList: MutableList<String> = AllSharedPreUtils.getInstance().getDataList<String>("templates")
                if (dataList != null && dataList.size > 0) {
                    dataList.add(0, s!!)
                }else {
                    dataList = ArrayList()
                    dataList.add(s!!)
                }
                AllSharedPreUtils.getInstance().setDataList("templates", dataList)
                AllToastUtils.showLong("保存完成")
                // The screen closes only after a successful save. Any exception instead shows a
                // "save failed" toast and keeps the screen open.
                finish()
            } else {
                AllToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AllToastUtils.showLong("保存失败")
        }

    }

    /**
     * 保存图片
     */
    private fun toPictureComposition() {
        // For choice 0, the original file is reread and decoded into a bitmap, then saved as a new
        // copy. Unlike savePicture, this path does not add the copy to the "templates" list.
        when(imageType){
            0 ->{
                val s = AllFileUtils.saveBitmap(
                    AllFileUtils.bytes2Bitmap(AllFileUtils.readFileByBytes(imageUris)),
                    this
                )
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$s")
                    )
                )
                AllToastUtils.showLong("保存完成")
                finish()
            }
            1 -> {
                savePicture(bitmap1)
            }
            2 -> {
                savePicture(bitmap2)
            }
            3 -> {
                savePicture(bitmap3)
            }
            4 -> {
                savePicture(bitmap4)
            }
            5 -> {
                savePicture(bitmap5)
            }
        }
    }

    /**
     * Shows the same dialog instance again for each request instead of stacking new ones.
     */
    private fun loading(){
        if(yjLoadingDialog==null){
            yjLoadingDialog = AllLoadingDialog(this)
            yjLoadingDialog?.show()
        }else{
            yjLoadingDialog?.show()
        }
    }

    /**
     * Decodes the Base64 reply into a bitmap, stores it in the slot for the current imageType and
     * displays it. The slot is chosen by imageType when the callback runs, not when the request
     * began. For imageType 0 it does nothing.
     */
    private fun loadFinish(str: String){
        when(imageType){
            1 -> {
                bitmap1 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(str))

                Glide.with(this)
                    .load(bitmap1)
                    .into(findViewById(R.id.iv_picture_bbfx_picture))
            }
            2 -> {
                bitmap2 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(str))

                Glide.with(this)
                    .load(bitmap2)
                    .into(findViewById(R.id.iv_picture_bbfx_picture))
            }
            3 -> {
                bitmap3 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(str))

                Glide.with(this)
                    .load(bitmap3)
                    .into(findViewById(R.id.iv_picture_bbfx_picture))
            }
            4 -> {
                bitmap4 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(str))

                Glide.with(this)
                    .load(bitmap4)
                    .into(findViewById(R.id.iv_picture_bbfx_picture))
            }
            5 -> {
                bitmap5 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(str))

                Glide.with(this)
                    .load(bitmap5)
                    .into(findViewById(R.id.iv_picture_bbfx_picture))
            }
        }
    }

    /**
     * A false status adds the failure dialog. In both cases the loading dialog is closed, but only
     * if it is still showing.
     */
    private fun unLoading(status : Boolean){
        if(!status)AllRXMHFailDialog(this).show()
        if (yjLoadingDialog != null) {
            if (yjLoadingDialog?.isShowing!!) {
                yjLoadingDialog?.dismiss()
            }
        }
    }

    /**
     * Maps the selected choice to the request value: 1→"0", 2→"1", 3→"2", 4→"3", 5→"901".
     */
    fun loadRxml(){
        loading()
        // 按所选发型取请求参数
        var hair_type = ""
        if(imageType == 1){
            hair_type = "0"
        }else if(imageType == 2){
            hair_type = "1"
        }else if(imageType == 3){
            hair_type = "2"
        }else if(imageType == 4){
            hair_type = "3"
        }else if(imageType == 5){
            hair_type = "901"
        }
        // An empty value means imageType is 0 or out of range. The loading dialog just shown is
        // then closed and the failure dialog is shown, with no request sent.
        if(hair_type.isEmpty()){
            unLoading(false)
            return
        }

        // Luban compresses the original file first, and only the compressed copy is encoded and
        // sent.
        val req = Luban.with(this).load(AllFileUtils.getFileByPath(imageUris))

        req.setCompressListener(object : OnCompressListener {
            override fun onStart() {}

            // Compression errors end the attempt. The UI changes are posted with runOnUiThread,
            // the same way as in the request callbacks below.
            override fun onError(e: Throwable?) {
                runOnUiThread { unLoading(false) }
            }

            override fun onSuccess(file: File?) {
                // Reads the compressed file and Base64-encodes it for the request body.
                val base64 = AllBase64Util.encode(AllFileUtils.readFileByBytes(file?.absolutePath))
                val loadHS = AllHSUtils()
                // homeDisplayType, the encoded image and hair_type are the only values that vary
                // here. The two empty strings and -1 are fixed arguments.
                loadHS.loadHS(homeDisplayType,base64,"","",-1,hair_type, object : AllHSCallBack {
                    override fun finish(data: String) {
                        runOnUiThread {
                            // The loading dialog is closed before loadFinish decodes the reply and
                            // updates the preview.
                            unLoading(true)
                            loadFinish(data)
                        }
                    }

                    override fun error() {
                        runOnUiThread { unLoading(false) }
                    }
                })
            }
        }).launch()
    }
}
