/*
 * Lets the user pick pictures from the device's shared image store and hands copies of them back
 * to the screen that opened it. Once storage permission is granted, the image store is read, kept
 * to existing jpg, png, jpeg and bmp files, and shown in a list where taps toggle a choice up to a
 * limit taken from the launching intent. The next-step button copies each chosen file into app
 * storage on a worker thread while a progress dialog counts up. It then returns the copies' paths
 * inside a Photo with result code 701 and closes.
 */
package com.dormevo.scan.allround.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllXChoosePictureAdapter
import com.dormevo.scan.allround.bean.AllPhotoAlbumBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ext.copySdcardFile
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.ui.zmscan.AllFileUtilSup
import com.dormevo.scan.allround.util.All2DateUtils
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

class AllPhotoAlbumActivity : BaseAllActivity() {
    /**
     * Read from the "contentType" extra; it picks the label used in toPreview, and values 3, 4 and
     * 5 switch the list to single choice.
     */
    var contentType: Int = 0
    /**
     * Becomes the selection limit in place of numberTip whenever isagin is nonzero.
     */
    var isSelectorqNumber: Int = 0
    var isagin: Int = 0
    var cardType: String? = null
    private var zmPermissionsDialog: AllPermissionsTipDialog? = null
    private var dialogGX: AllProgressDialog? = null
    /**
     * Number of chosen items, kept in step with taps in the list; it is also the total the
     * progress dialog counts toward.
     */
    var isSelectorNumber: Int = 0
    /**
     * Rebuilt by getSystemPhotoList, and this same list object is handed to the adapter, so the
     * click handler reads the isChoose flags from it.
     */
    var paths: MutableList<AllPhotoAlbumBean> = ArrayList()
    private val mAdapter: AllXChoosePictureAdapter by lazy { AllXChoosePictureAdapter(this@AllPhotoAlbumActivity) }
    var isLoad: Boolean = false
    /**
     * Absolute paths of the copies made in app storage; showProgress resets it on each run.
     */
    var photos: MutableList<String> = ArrayList()
    /**
     * Most pictures that may be chosen; it stays 20 unless cardType or isagin sets another value.
     */
    var numberTip = 20


    /**
     * Denial while the system can still ask again shows the dialog in mode 1; otherwise mode 2 is
     * used.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEachCombined emits one result for both permissions, so the photo list is queried
        // once.
        RxPermissions(this).requestEachCombined(*storagePermissions)
                .subscribe { permission ->
                    if (permission.granted) {
                        getSystemPhotoList(this)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showPermissionDialog(1)
                    } else {
                        showPermissionDialog(2)
                    }
                }
    }


    /**
     * The dialog is created once and reused, but its listener is set again on each call so the
     * current mode applies. Mode 1 asks for the permissions again; any other mode opens this app's
     * system settings page so the user can grant them there.
     */
    private fun showPermissionDialog(i: Int) {
        if (zmPermissionsDialog == null) zmPermissionsDialog =
                AllPermissionsTipDialog(this@AllPhotoAlbumActivity)
        zmPermissionsDialog?.apply {
            setOnSelectButtonListener(object : AllPermissionsTipDialog.OnSelectQuitListener {
                override fun sure() {
                    if (i == 1) {
                        checkAndRequestPermission()
                    } else {
                        val intent = Intent().apply {
                            action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            val uri = Uri.fromParts("package", this@AllPhotoAlbumActivity.packageName, null)
                            data = uri
                        }
                        startActivity(intent)

                    }
                }
            })
            show()
        }
    }


    @SuppressLint("SuspiciousIndentation")
    private fun showProgress() {
        // Cleared first so that copies from an earlier run are not returned again.
        photos = ArrayList()
        // A chosen file can be gone from disk by now; the preview waits only for those still there.
        val existing = paths.count { it.isChoose && File(it.path ?: "").exists() }
        // If nothing chosen still exists, a toast asks the user to pick a picture and nothing is
        // copied.
        if (existing == 0) {
            AllToastUtils.showShort("请选择图片")
            return
        }
        if (dialogGX == null) {
            dialogGX = AllProgressDialog(this@AllPhotoAlbumActivity)
        }
        dialogGX?.showDialog(supportFragmentManager)
        // Shows 0 of isSelectorNumber before the first copy finishes.
        updateProgress(0)
        var number = 0
        // Copies off the main thread, so the progress dialog can draw; the preview opens on it.
        thread { for ((i, _) in paths.withIndex()) {
            if (paths[i].isChoose) {
                val path = paths[i].path
                // Items with an empty path or a missing file are skipped here, as they were when
                // existing was counted, so the two tallies stay equal. Example: with three chosen
                // and one deleted, existing is 2 and the preview opens after the second copy.
                if (!path.isNullOrEmpty()) {
                    if (File(paths[i].path).exists()) {
                        val file = AllFileUtilSup.getSaveFile(
                            this@AllPhotoAlbumActivity,
                            System.currentTimeMillis().toString() + "_" + i + ".jpg"
                        )
                        // Each chosen file is copied into app storage under a name built from the
                        // current time in milliseconds and its position, so two copies made within
                        // one millisecond stay apart. Only the copies' paths go to the preview.
                        copySdcardFile(paths[i].path, file.absolutePath)
                        photos.add(file.absolutePath)
                        number += 1
                        updateProgress(number)
                        // Preview opens once every chosen file that still exists has been copied.
                        if (photos.size == existing) runOnUiThread {
                            dialogGX?.dismiss()
                            toPreview()
                        }
                    }
                }
            }
        } }
    }


    private fun showView() {
        showProgress()
    }


    private fun toPreview() {
        // contentType values 0 to 5 map to a scan label; any other value gives an empty label.
        val contentTypeStr = when (contentType) {
            0 -> {//文档扫描
                "文档扫描"
            }
            1 -> {//证件扫描
                "证件扫描"
            }
            2 -> {//文字识别
                "文字识别"
            }
            3 -> {//红酒识别
                "红酒识别"
            }
            4 -> {//营业执照核验
                "营业执照核验"
            }
            5 -> {//试卷分析
                "试卷分析"
            }
            else -> {
                ""
            }
        }
        val millis = System.currentTimeMillis()
        // The record's name is the label followed by a date text built from the same millisecond
        // timestamp stored in the Photo.
        val readFileName = contentTypeStr + All2DateUtils.convertMsToDate1(millis)
        val photo = Photo(photos, contentTypeStr, readFileName, cardType ?: "", 0, millis)
        val intent = Intent()
        intent.putExtra("photos", photo)
        // The caller gets result code 701, with the Photo under the "photos" extra.
        setResult(701, intent)
        finish()
    }


    /**
     * Called from the copy thread, so the update is posted to the UI thread and applied only while
     * the dialog is showing.
     */
    private fun updateProgress(copied: Int) {
        runOnUiThread {
            if (dialogGX != null && dialogGX?.getDialog() != null && dialogGX?.getDialog()!!.isShowing) {
                dialogGX?.updateProgress(copied, isSelectorNumber)
            }
        }
    }


    /**
     * Every column of the external image table is queried, with no filter and no sort order.
     */
    fun getSystemPhotoList(context: Context) {//查询sdcard下的图片
        paths.clear()
        //获取图片
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver: ContentResolver = context.contentResolver
        val mCursor = mContentResolver.query(
                mImageUri,
                null,
                null,
                null,
                null)
        // An early return happens only on platform versions below ICE_CREAM_SANDWICH; errors while
        // reading the version are ignored.
        if (mCursor == null || mCursor.count <= 0) {
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mCursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (mCursor!!.moveToNext()) {
            //获取图片的路径
            val path =
                    mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The extension is the text after the last dot. For example, "/sdcard/a.JPG" gives
            // "JPG", which lowercases to "jpg" and is kept.
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length)
            if (extension.lowercase(Locale.getDefault()) == "jpg" || extension.lowercase(
                            Locale.getDefault()
                    ) == "png" ||
                    extension.lowercase(Locale.getDefault()) == "jpeg"
                    || extension.lowercase(Locale.getDefault()) == "bmp"
            ) {
                // Entries whose file is no longer on disk are left out of the list.
                if (File(path).exists()) {
                    val bean = AllPhotoAlbumBean()
                    bean.path = path
                    paths.add(bean)
                }
            }
        }
        try {
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mCursor.close()
            }
        } catch (e: Exception) {
        }
        mCursor.close()
        // The adapter is attached only after the list is filled, and it receives the same list
        // object.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = mAdapter
        mAdapter.setNewInstance(paths)
    }


    /**
     * Read by checkAndRequestPermission, which runs from initView after construction has already
     * set this array.
     */
    private val storagePermissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    )


    override fun setLayoutId(): Int {
        return R.layout.duod_activity_photo_album
    }

    /**
     * Reads the launch extras, sets the selection limit, then requests storage permission and
     * attaches the click handlers.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val intent = intent
        if (intent != null) {
            contentType = intent.getIntExtra("contentType", 0)
            isSelectorqNumber = intent.getIntExtra("isSelectorqNumber", 0)
            isagin = intent.getIntExtra("isagin", 0)
            val cardTypeStr = intent.getStringExtra("cardType")//"驾驶证","行驶证","户口本(双拼)","护照","卡证(双拼)","卡证","身份证"
            if (cardTypeStr != null) {
                cardType = cardTypeStr
                // Three of the names set a limit of 2, the other listed names set 20, and an
                // unlisted name keeps the current limit.
                numberTip = when (cardTypeStr) {
                    "卡证(双拼)" -> {
                        2
                    }
                    "卡证" -> {
                        20
                    }
                    "护照" -> {
                        20
                    }
                    "户口本" -> {
                        20
                    }
                    "行驶证" -> {
                        20
                    }
                    "身份证" -> {
                        2
                    }
                    "银行卡" -> {
                        20
                    }
                    "驾驶证" -> {
                        20
                    }
                    "户口本(双拼)" -> {
                        2
                    }
                    else -> {
                        numberTip
                    }
                }
            }
            // A nonzero isagin overrides the card limit with isSelectorqNumber.
            if (isagin != 0)
                numberTip = isSelectorqNumber
        }
        //占位，实现沉浸式状态栏
        val topView = findViewById<View>(R.id.ly_top_title)
        AllStatusBarUtil.setPaddingSmart(this, topView)
        checkAndRequestPermission()
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_choose_state -> {
                    // For these three types only one item can be chosen at a time, so the count is
                    // fixed at 1.
                    if (contentType == 3 || contentType == 4 || contentType == 5) {//红酒识别，营业执照核验，试卷分析
                        mAdapter.updateSingleItems(position)
                        isSelectorNumber = 1
                    } else {
                        // Once the limit is reached, tapping an unchosen item shows a toast and
                        // changes nothing, while tapping a chosen item still unchooses it.
                        // Example: with numberTip 2 and two items chosen, a third tap is refused.
                        if (isSelectorNumber == numberTip && !paths[position].isChoose && contentType != 4) {
                            AllToastUtils.showShort("最多支持选择${numberTip}张")
                        } else {
                            mAdapter.updateItems(position)
                            // The count follows the item's state after the toggle, adding one when
                            // it became chosen and removing one otherwise.
                            if (paths[position].isChoose)
                                isSelectorNumber += 1
                            else
                                isSelectorNumber -= 1
                        }
                    }
                    findViewById<TextView>(R.id.tv_selector_number).text =
                            "已选择图片${isSelectorNumber}张"

                }
            }
        }
        // The button is wrapped by AllRxUtils.doubleClick instead of getting a plain click
        // listener.
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_next_step),
                object : AllRxUtils.OnEvent {
                    override fun onEventClick() {
                        // Copying starts only when at least one item is chosen; otherwise a toast
                        // asks for a picture.
                        if (isSelectorNumber > 0) {
                            if (!isLoad) {
                                showView()
                            }
                        } else {
                            AllToastUtils.showShort("请选择图片")
                        }
                    }
                })
    }

    override fun initData() {
    }
}
