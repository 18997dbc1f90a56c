/*
 * Lists the device's jpg, png, jpeg and bmp images from the media store and hands a tapped one to
 * AllFormatConversionActivity. Opening the screen requests both storage permissions together. Only
 * a grant runs getSystemPhotoList, which fills paths and attaches the adapter. A refusal shows
 * AllPermissionsTipDialog, which either asks again or opens the app settings. Adapter positions
 * index into paths, so toPreview reads the same list that the query filled.
 */
package com.dormevo.scan.allround.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings

import androidx.recyclerview.widget.LinearLayoutManager

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllPhotoFormatAdapter
import com.dormevo.scan.allround.bean.AllPhotoAlbumBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.All2DateUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil

import java.io.File
import java.util.ArrayList

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.duod_activity_photo_album.*

class AllPhotoFormatListActivity : BaseAllActivity() {
    // Created on the first refusal and reused for every later one.
    var zmPermissionsDialog: AllPermissionsTipDialog? = null
    // Filtered images shown by the adapter; positions from the item click listener are indexes
    // into this list.
    var paths: MutableList<AllPhotoAlbumBean> = ArrayList()
    private val mAdapter by lazy { AllPhotoFormatAdapter(this) }


    override fun setLayoutId(): Int {
        return R.layout.duod_activity_photo_album
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv_photo_album.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
        AllStatusBarUtil.setPaddingSmart(this, ly_top_title)
        iv_back.setOnClickListener {
            finish()
        }

        rv_photo_album.layoutManager = LinearLayoutManager(this)
        checkAndRequestPermission()
        mAdapter.setOnItemClickListener { madapter, view, i ->
            toPreview(i)
        }
    }

    override fun initData() {
    }


    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // Also called from the dialog for another attempt; each call builds a new RxPermissions on
        // this activity.
        var rxPermissions = RxPermissions(this)

        rxPermissions.requestEachCombined(
            storagePermissions[0],
            storagePermissions[1]
        ).subscribe(object : Consumer<Permission> {
            override fun accept(t: Permission) {
                // requestEachCombined emits one result for both permissions, so the photo list is
                // loaded once.
                if (t.granted) {//true 同意
                    getSystemPhotoList(this@AllPhotoFormatListActivity)
                } else if (t.shouldShowRequestPermissionRationale) {//true 表示拒绝了权限
                    showPermissionDialog(1)
                } else {//点击了拒绝并且勾选不再提示
                    showPermissionDialog(2)
                }
            }
        })
    }

    private fun showPermissionDialog(type: Int) {
        if (zmPermissionsDialog == null) {
            zmPermissionsDialog = AllPermissionsTipDialog(this)
        }
        // The listener is replaced on every call, so the reused dialog acts on the latest type: 1
        // asks again, and any other value opens settings.
        zmPermissionsDialog!!.setOnSelectButtonListener(object :
            AllPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    // Once the user has refused and ticked "don't ask again", no system prompt
                    // appears, so the user is sent to this app's details page to grant the
                    // permission by hand.
                    var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            }
        })
        zmPermissionsDialog!!.show()
    }

    private fun toPreview(position: Int) {
        val imgPathList: MutableList<String> = java.util.ArrayList()
        // Only the tapped image goes into the list; getSystemPhotoList always sets path before
        // adding a bean, so the !! holds for every entry in paths.
        imgPathList.add(paths[position].path!!)
        val timeMillis = System.currentTimeMillis()
        // Both titles use the same timeMillis that is passed last, so the dated title and the
        // stored time agree.
        val photos = Photo(
            imgPathList,
            "格式转换",
            "格式转换" + All2DateUtils.convertMsToDate1(timeMillis),
            "",
            0,
            timeMillis
        )
        var intent = Intent(this, AllFormatConversionActivity::class.java)
        intent.putExtra("photos", photos)
        // Format and name come from the bean, e.g. a file "IMG.PNG" gives format "PNG" and name
        // "IMG.PNG".
        intent.putExtra("format", paths[position].format)
        intent.putExtra("name", paths[position].name)
        startActivity(intent)
        // Finishing removes the list from the back stack, so leaving the conversion screen does
        // not return here.
        this.finish()
    }


    fun getSystemPhotoList(context: Context) {
        // Cleared first because a repeated request loads the list again; without it entries would
        // appear twice.
        paths.clear()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver

        val mCursor = mContentResolver.query(mImageUri, null, null, null, null)

        // 没有查询结果时，仅在 API 14 以下关闭游标并返回
        if (mCursor == null || mCursor.count <= 0) {
            // A non-numeric SDK string is swallowed here, and the method then carries on to the
            // loop.
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    mCursor?.close()
                    return
                }
            } catch (e: Exception) {

            }
        }

        // A null cursor (no media provider) lists nothing.
        while (mCursor != null && mCursor.moveToNext()) {
            // 获取图片的路径
            val path = mCursor
                .getString(
                    mCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                )
            // Extension is everything after the last dot of the full path, lowercased, e.g.
            // "/DCIM/img.JPG" gives "jpg"; only jpg, png, jpeg and bmp are kept.
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
            if (extension == "jpg" || extension == "png" || extension == "jpeg" || extension == "bmp") {

                val file = File(path)
                // Rows whose file is no longer on disk are skipped, so every listed path points at
                // an existing file.
                if (file.exists()) {
                    val zmPhotoAlbumBean = AllPhotoAlbumBean()
                    zmPhotoAlbumBean.path = path
                    zmPhotoAlbumBean.name = file.name
                    // Format keeps the file name's own case, unlike the lowercased extension check
                    // above: "a.JPG" passes as "jpg" but stores "JPG".
                    if (file.name.indexOf(".") != -1) {
                        zmPhotoAlbumBean.format =
                            file.name.substring(file.name.lastIndexOf(".") + 1, file.name.length)
                    } else {
                        zmPhotoAlbumBean.format = ""
                    }
                    paths.add(zmPhotoAlbumBean)
                }

            }
        }
        try {
            mCursor?.close()
        } catch (e: Exception) {

        }
        // The adapter is attached only here, so the list stays empty until permission has been
        // granted.
        rv_photo_album.adapter = mAdapter

        //  数组赋值
        mAdapter.setNewInstance(paths)
    }

}
