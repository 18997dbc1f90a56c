/*
 * Shows a picture passed in by intent, sends it for processing through AllHSUtils.loadHS and
 * replaces it on screen with the returned image, which the user can then save. Opening the screen
 * reads the intent extras, then loadHuoShan shows a loading dialog, compresses the picture with
 * Luban (two pictures when the content type is 17), Base64-encodes it and hands it to loadHS. The
 * callback is posted to the UI thread, where it closes the dialog and, on success, lets loadFinish
 * decode the response into the bitmap field. savePicture later writes that bitmap to storage and
 * records its path.
 */
package com.dormevo.scan.allround.ui.huoshan.page

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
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
import com.dormevo.scan.allround.ui.huoshan.dialog.AgeSelectDialog
import com.dormevo.scan.allround.util.AllBase64Util
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllSharedPreUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.bumptech.glide.Glide
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class AllLzpxfActivity: BaseAllActivity() {

    private var yjLoadingDialog: AllLoadingDialog? = null

    private var ageSelectDialog: AgeSelectDialog? = null

    /**
     * Age sent with single-picture requests and shown on the label; 5 is the default when no extra
     * is given, and the age picker treats it as its first row.
     */
    private var targetAge = 5

    /**
     * Content type from the "contentType" extra: 14 shows the age label, 17 switches loadHuoShan
     * to the two-picture path, and any other value takes the single-picture path with the label
     * hidden.
     */
    private var homeDisplayType = 1

    private var imageUris: String? = null
    private var imageUriOne: String? = null
    /**
     * Holds the last decoded result; it stays null until a request succeeds, so pressing save
     * before then only shows a toast.
     */
    private var bitmap: Bitmap? = null

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_lzpxf
    }

    override fun initData() {
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val rlAll = findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        AllStatusBarUtil.setPaddingSmart(this, rlAll)
        val intent = intent
        if (intent!= null) {
            homeDisplayType = intent.getIntExtra("contentType", 1)
            targetAge = intent.getIntExtra("target_age", 5)
            imageUris = intent.getStringExtra("imageUri")
            imageUriOne = intent.getStringExtra("imageUri_one")

        }
        when (homeDisplayType) {
            14 -> {
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${targetAge}岁的你"
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
            }
            17 -> {
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
            }
        }
        // Processing starts as soon as the screen opens; meanwhile Glide shows the original
        // picture, which loadFinish replaces once a response arrives.
        loadHuoShan()
        Glide.with(this).load(imageUris).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))

        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_picture_lzpxf_age_select), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                ageSelectDialog = AgeSelectDialog(this@AllLzpxfActivity)
                ageSelectDialog!!.setOnSelectButtonListener (object : AgeSelectDialog.OnSelectQuitListener{
                    // Picking an age relabels the screen and sends a new request with that age;
                    // for example, picking 30 shows "30岁的你" and calls loadHS with 30.
                    override fun sure(tag: Int) {
                        targetAge = tag
                        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${targetAge}岁的你"
                        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
                        loadHuoShan()
                    }
                } )
                ageSelectDialog!!.show()
                // The picker stands on the current target age, its row in the dialog's list; the
                // dialog is shown before the selection is set.
                if (targetAge == 5) {
                    ageSelectDialog!!.setSelection(0)
                } else {
                    ageSelectDialog!!.setSelection(ageSelectDialog!!.dataList.indexOf(targetAge.toString()))
                }
            }
        })
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_picture_lzpxf_save), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                savePicture(bitmap)
            }
        })
        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener {
            finish()
        }
    }

    /**
     * Reused for every two-picture load; it is cleared first so a repeated load still holds
     * exactly two files, which is the count the done list is compared against.
     */
    private val mFileList = mutableListOf<File>()



    /**
     * Every path ends in unLoading: success when loadHS returns a response, failure when
     * compression or the request reports an error.
     */
    private fun loadHuoShan() {
        loading()
        if (homeDisplayType == 17){
            mFileList.clear()
            mFileList.add(AllFileUtils.getFileByPath(imageUris))
            mFileList.add(AllFileUtils.getFileByPath(imageUriOne))
            val task = Luban.with(this).load(mFileList)
            task.setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                // The compressor answers file by file, in order; the list goes on once both are done.
                val done = mutableListOf<File>()
                override fun onSuccess(file: File) {
                    done.add(file)
                    // With two inputs, the first call leaves done at size 1 and returns; the
                    // second makes it 2, which equals the list size and starts the combined
                    // request.
                    if (done.size == mFileList.size) onSuccess(done)
                }

                fun onSuccess(result: MutableList<File>?) {
                    val file1 = AllBase64Util.encode(AllFileUtils.readFileByBytes(result?.get(0)?.absolutePath))
                    val file2 = AllBase64Util.encode(AllFileUtils.readFileByBytes(result?.get(1)?.absolutePath))
                    // the second picture is passed first
                    AllHSUtils().loadHS(homeDisplayType, file2, file1, "", -1, "",object : AllHSCallBack{
                        override fun finish(response: String) {
                            // The response is handled inside runOnUiThread so that the dialogs and
                            // image view are touched on the main thread.
                            this@AllLzpxfActivity.runOnUiThread {
                                unLoading(true)
                                loadFinish(response)
                            }
                        }

                        override fun error() {
                            this@AllLzpxfActivity.runOnUiThread {
                                unLoading(false)
                            }
                        }
                    })
                }

                override fun onError(e: Throwable?) {
                    this@AllLzpxfActivity.runOnUiThread {
                        unLoading(false)
                    }
                }
            }).launch()
        } else {
            val task = Luban.with(this).load(AllFileUtils.getFileByPath(imageUris))
            task.setCompressListener(object : OnCompressListener {

                override fun onStart() {
                }

                override fun onSuccess(result: File?) {
                    // NO_WRAP keeps the Base64 text on a single line with no inserted line breaks.
                    val encode = Base64.encodeToString(AllFileUtils.readFileByBytes(result?.absolutePath), Base64.NO_WRAP)
                    // Single-picture requests pass the current targetAge, so a later age pick
                    // changes only this argument.
                    AllHSUtils().loadHS(homeDisplayType, encode, "", "", targetAge, "",object : AllHSCallBack{
                        override fun finish(response: String) {
                            this@AllLzpxfActivity.runOnUiThread {
                                unLoading(true)
                                loadFinish(response)
                            }
                        }

                        override fun error() {
                            this@AllLzpxfActivity.runOnUiThread {
                                unLoading(false)
                            }
                        }
                    })
                }

                override fun onError(e: Throwable?) {
                    this@AllLzpxfActivity.runOnUiThread {
                        unLoading(false)
                    }
                }
            }).launch()
        }
    }



    private fun loadFinish(response: String) {
        // The response is Base64 text; it is decoded to bytes and then to the bitmap that
        // savePicture writes.
        bitmap = AllFileUtils.bytes2Bitmap(AllBase64Util.decode(response))
        Glide.with(this).load(bitmap).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))
    }

    /**
     * Writes the bitmap through AllFileUtils.saveBitmap, asks the media scanner to index the
     * returned path, and puts that path at the front of the "templates" list in shared
     * preferences, so the newest save comes first. The screen then closes. Any exception leads to
     * the save-failed toast instead.
     */
    private fun savePicture(bitmap: Bitmap? = null) {
        try {
            if (bitmap != null) {
                val s = AllFileUtils.saveBitmap(bitmap,this)
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA,s)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/commic")
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$s")))
                // When the stored list is missing or empty, a new list holding only this path
                // replaces it.
                var list = AllSharedPreUtils.getInstance().getDataList<String>("templates")
                if (list != null && list.isNotEmpty()) {
                    // A null path throws here, and the catch below turns that into the save-failed
                    // toast.
                    list.add(0, s!!)
                } else {
                    list = arrayListOf<String>()
                    list.add(s!!)
                }
                AllSharedPreUtils.getInstance().setDataList("templates", list)
                AllToastUtils.showLong("保存完成")
                finish()
            }else{
                AllToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            AllToastUtils.showLong("保存失败")
        }
    }

    /**
     * One dialog instance is created on first use and shown again on later loads, such as after
     * each age pick.
     */
    private fun loading() {
        if (yjLoadingDialog == null) {
            yjLoadingDialog = AllLoadingDialog(this)
            yjLoadingDialog?.show()
        } else {
            yjLoadingDialog?.show()
        }
    }

    /**
     * On failure the fail dialog is shown in addition to closing the loading dialog; the loading
     * dialog is dismissed only if it is still showing.
     */
    private fun unLoading(isSuccess: Boolean) {
        if (!isSuccess) {
            AllRXMHFailDialog(this).show()
        }
        if (yjLoadingDialog?.isShowing == true) {
            yjLoadingDialog?.dismiss()
        }
    }
}
