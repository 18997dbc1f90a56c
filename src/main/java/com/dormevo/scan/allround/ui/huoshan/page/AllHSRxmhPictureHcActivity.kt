/*
 * Shows a picture whose path arrives in the launching intent and lets the user switch between the
 * original and five cartoon styles, then save the selected image. Tapping a style runs
 * toCreateComicImage, which shows that style's cached bitmap or calls loadRxml to produce one.
 * loadRxml compresses the file with Luban, sends it Base64-encoded to AllHSUtils.loadHS, and hands
 * the returned Base64 text to loadFinish. loadFinish stores the decoded bitmap in that style's
 * slot. All of these methods share imageType and the five bitmap slots, which also decide what the
 * save button writes to the gallery.
 */
package com.dormevo.scan.allround.ui.huoshan.page

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.ui.huoshan.AllHSCallBack
import com.dormevo.scan.allround.ui.huoshan.AllHSUtils
import com.dormevo.scan.allround.ui.huoshan.AllLoadingDialog
import com.dormevo.scan.allround.ui.huoshan.AllRXMHFailDialog
import com.dormevo.scan.allround.util.AllBase64Util
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.bumptech.glide.Glide

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 *人像美化界面
 */
class AllHSRxmhPictureHcActivity: BaseAllActivity() {

    /**
     * Created on the first loading() call and then reused; unLoading only dismisses it and never
     * clears it.
     */
    private var yjLoadingDialog: AllLoadingDialog? = null

    /**
     * Path string from the "imageUri" extra; it serves both as the Glide model for the original
     * image and as a file path for compression and saving.
     */
    var iamgeUris:String? =null
    /**
     * Read from the "contentType" extra with a default of 1 and passed unchanged as the first
     * argument of loadHS.
     */
    var type = 1

    /**
     * Slots bitmap1 to bitmap5 cache each style's result by number; null means that style has not
     * been produced yet, so the next tap on it fetches again.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null

    /**
     * Besides choosing the visible marker, it picks the cache slot, the style key sent in
     * loadRxml, and the image that toPictureComposition saves.
     */
    var imageType:Int = 0;//0为原图，1-5为不同的漫画风格

    /**
     * Exactly one marker is visible at a time, because each view is compared against one value;
     * for example, imageType 3 shows view_select_3 and hides the other five.
     */
    private fun initSelect() {
        //切换头像状态判断
        findViewById<View>(R.id.view_select_0).visibility = if(imageType == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if(imageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if(imageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if(imageType == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if(imageType == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if(imageType == 5) View.VISIBLE  else View.GONE
    }

    /**
     * The result is decoded into the slot for imageType as it stands when the callback runs; for
     * the value 0 or any other value outside 1 to 5, nothing is stored or shown.
     */
    private fun loadFinish(uri:String){
        when(imageType){
            1->{
                bitmap1 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(uri))
                Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture))
            }
            2->{
                bitmap2 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(uri))
                Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture))
            }
            3->{
                bitmap3 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(uri))
                Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture))
            }
            4->{
                bitmap4 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(uri))
                Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture))
            }
            5->{
                bitmap5 = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(uri))
                Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture))
            }
        }
    }

    /**
     * Reusing one dialog instance keeps repeated fetches from stacking new dialogs.
     */
    private fun loading(){
        if (yjLoadingDialog == null) {
            yjLoadingDialog = AllLoadingDialog(this)
            yjLoadingDialog!!.show()
        } else {
            yjLoadingDialog!!.show()
        }
    }

    /**
     * Called before every style switch, so the markers follow the new imageType before the preview
     * is reloaded.
     */
    private fun resetui(){
        initSelect()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture))
    }

    /**
     * A null bitmap means the chosen style has no result yet, so the user is asked to generate it
     * again and the screen stays open.
     */
    private fun savePicture(bitmap: Bitmap? = null) {
        try {
            if(bitmap != null){
                val path = AllFileUtils.saveBitmap(bitmap, this)
                //将图片插入到系统图库
                val values = ContentValues()
                // The gallery row points at the file path written by saveBitmap and is labelled as
                // JPEG.
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                // The scanner broadcast asks the media scanner to index the new file as well as
                // registering the row above.
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                AllToastUtils.showLong("保存完成")
                // The screen closes only after a successful save; if any step throws, the catch
                // below shows a toast and the screen stays open.
                finish()
            }else{
               AllToastUtils.showLong("图像合成失败，请重新合成")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            AllToastUtils.showLong("保存失败")
        }
    }

    /**
     * For example, tapping style 2 a second time after its fetch succeeded loads bitmap2 directly
     * and makes no new request.
     */
    private fun toCreateComicImage(){
        resetui()
        when(imageType){
            0->{
                Glide.with(this).load(iamgeUris).into(findViewById<ImageView>(R.id.iv_picture))
            }
            1->{
                if(bitmap1 == null){
                    loadRxml()
                }else{
                    Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            2->{
                if(bitmap2 == null){
                    loadRxml()
                }else{
                    Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            3->{
                if(bitmap3 == null){
                    loadRxml()
                }else{
                    Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            4->{
                if(bitmap4 == null){
                    loadRxml()
                }else{
                    Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            5->{
                if(bitmap5 == null){
                    loadRxml()
                }else{
                    Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
        }
    }

    /**
     * Styles 1 to 5 go through savePicture with their cached bitmap, while the original takes the
     * separate branch below.
     */
    private fun toPictureComposition(){
        when(imageType){
            //合成
            1->{
                savePicture(bitmap1)
            }
            2->{
                savePicture(bitmap2)
            }
            3->{
                savePicture(bitmap3)
            }
            4->{
                savePicture(bitmap4)
            }
            5->{
                savePicture(bitmap5)
            }

            // The original is read from disk, decoded and saved again, and only the scanner
            // broadcast is sent; no MediaStore row is inserted and no try block wraps these calls.
            0->{
                val bitmap = AllFileUtils.bytes2Bitmap(AllFileUtils.readFileByBytes(iamgeUris))
                val path = AllFileUtils.saveBitmap(bitmap, this)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                AllToastUtils.showLong("保存完成")
                finish()
            }
        }
    }

    /**
     * On failure the error dialog opens before the loading dialog is dismissed; on success only
     * the dismissal happens.
     */
    private fun unLoading(isSuc: Boolean) {
        if (!isSuc) {
            val dialog =
                AllRXMHFailDialog(this)
            dialog.show()
        }
        if (yjLoadingDialog != null) {
            if (yjLoadingDialog!!.isShowing) {
                yjLoadingDialog!!.dismiss()
            }
        }
    }

    /**
     * Intentionally empty; all setup happens in initView.
     */
    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_rlmh
    }

    /**
     * Reads the intent extras, loads the original into the main preview and into the thumbnail,
     * selects the original, and then wires the click handlers.
     */
    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl))
        //获取传递进来的图片Uri
        type = intent.getIntExtra("contentType",1)
        iamgeUris = intent?.getStringExtra("imageUri")

        // The main preview starts on the original, which matches imageType being set to 0 below.
        Glide.with(this).load(iamgeUris).into(findViewById<ImageView>(R.id.iv_picture))
        //加载原图
        Glide
            .with(this)
            .load(iamgeUris)
            .placeholder(R.mipmap.camera_default_pic)
            .into(findViewById<ImageView>(R.id.iv_yuantu))

        // Starting at 0 makes the save button write the original until a style has been chosen.
        imageType = 0
        initSelect()


        // Saving depends only on imageType at click time, so it saves whichever image was selected
        // last.
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_save), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
               toPictureComposition()
            }
        }
        )

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        //原图切换
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_yutu), object : AllRxUtils.OnEvent {
            // Each handler sets imageType before calling toCreateComicImage, which reads it
            // immediately.
            override fun onEventClick() {
                imageType = 0
                toCreateComicImage()
            }
        }
        )

        //人像美化
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_rmf), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
               imageType = 1
                toCreateComicImage()
            }
        }
        )

        //人像美化
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_qtrmf), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 2
                toCreateComicImage()
            }
        }
        )

        //人像美化
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_qtgmf), object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    imageType = 3
                    toCreateComicImage()
                }
            }
        )

        //人像美化
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_fgmh), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 4
                toCreateComicImage()
            }
        }
        )

        //梦幻唯美
        AllRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_mengm), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                imageType = 5
                toCreateComicImage()
            }
        }
        )

    }

    /**
     * Needs imageType already set to a value from 1 to 5; it shows the loading dialog first, so
     * every exit path must end in unLoading.
     */
    fun loadRxml() {
        loading()
        // Each style number maps to one fixed key passed to loadHS; for example, imageType 4 sends
        // "classic_cartoon".
        val edgeType = when(imageType){
            1->{
                "jpcartoon_head"
            }
            2->{
                "jpcartoon"
            }
            3->{
                "hkcartoon"
            }
            4->{
                "classic_cartoon"
            }
            5->{
                "tccartoon"
            }
            else->{
                ""
            }
        }

        // Any value outside 1 to 5 gets no key and fails at once, with no compression or request.
        if(edgeType.isEmpty()){
            unLoading(false)
            return
        }

        //图片压缩
        val requestTask = Luban.with(
            this).load(
            AllFileUtils.getFileByPath(iamgeUris)
        )
        // The compressed copy, not the original file, is what gets encoded and sent.
        requestTask.setCompressListener(object :
            OnCompressListener {
            override fun onStart() {

            }

            // Dialog work is moved to the main thread with runOnUiThread because the listener's
            // thread is not set here.
            override fun onError(e: Throwable?) {
                runOnUiThread { unLoading(false) }
            }

            // If file is null, a null path is passed on to readFileByBytes, so the outcome depends
            // on that helper.
            override fun onSuccess(file: File?) {
                val base64Str = AllBase64Util.encode(AllFileUtils.readFileByBytes(file?.absolutePath))

                AllHSUtils().loadHS(type,base64Str,"",edgeType,-1,"",
                    object : AllHSCallBack{
                    override fun error() {
                        runOnUiThread{unLoading(false)}
                    }
                    // The loading dialog closes before the result is decoded and shown, and both
                    // steps run on the main thread.
                    override fun finish(uri: String) {
                        runOnUiThread{
                            unLoading(true)
                            loadFinish(uri)
                        }
                    }
                })
            }

        }).launch()
    }

}
