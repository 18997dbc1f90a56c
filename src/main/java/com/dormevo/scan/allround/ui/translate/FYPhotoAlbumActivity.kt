/*
 * Lets the user pick images from the device's media store and hands a copy back to the calling
 * screen. initView requests both storage permissions. A grant makes getSystemPhotoList fill paths
 * with existing jpg, png, jpeg or bmp files and bind them to the adapter; a refusal goes through
 * the tip dialog. Choose taps toggle items and keep selectedCount in step, up to maxSelection. The
 * next button copies the chosen files and finishes with result 701 once the copies reach
 * selectedCount.
 */
package com.dormevo.scan.allround.ui.translate

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllChoosePictureAdapter
import com.dormevo.scan.allround.bean.AllPhotoAlbumBean
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.ext.copySdcardFile
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.util.FileUtilAll
import java.io.File
import com.tbruyelle.rxpermissions2.RxPermissions
import com.gyf.immersionbar.ImmersionBar

class FYPhotoAlbumActivity : BaseAllActivity() {

    /**
     * Only the item click handler changes this. It is checked against the cap and tells
     * copyChosenPictures when to finish.
     */
    var selectedCount = 0
    var zmPermissionsDialog: AllPermissionsTipDialog? = null

    /**
     * One bean per image file found; the same list goes to the adapter, and its isChoose flags
     * decide what gets copied.
     */
    var paths: MutableList<AllPhotoAlbumBean> = ArrayList()
    private val mAdapter:AllChoosePictureAdapter by lazy { AllChoosePictureAdapter(this) }
    var photos: MutableList<String> = ArrayList()
    /**
     * initView sets this to 1, so only one picture can be chosen at a time.
     */
    var maxSelection = 20
   val storagePermissions: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // One answer for both storage permissions: a grant loads the gallery once. If a rationale
        // is due, dialog type 1 asks again. Otherwise type 2 sends the user to the app's settings
        // page.
        RxPermissions(this).requestEachCombined(*storagePermissions)
            .subscribe { permission ->
                if (permission.granted) {
                    getSystemPhotoList(this)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showPermissionDialog(1)
                }else{
                    showPermissionDialog(2)
                }
            }
    }
    /**
     * The dialog is created on first use and then reused. Its listener is replaced on each call,
     * so the sure button acts on the latest type.
     */
    private fun showPermissionDialog(type:Int){
        if (null == zmPermissionsDialog) {
            zmPermissionsDialog =
                AllPermissionsTipDialog(this@FYPhotoAlbumActivity)
        }
        zmPermissionsDialog!!.setOnSelectButtonListener(
            object :
                AllPermissionsTipDialog.OnSelectQuitListener {
                override fun sure() {
                    if (type==1){
                        checkAndRequestPermission()
                    }else{
                        // Any type other than 1 opens this app's details page in system settings,
                        // where storage can be granted by hand.
                        val intent =
                            Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }
                }
            })
        zmPermissionsDialog!!.show()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun copyChosenPictures() {
        photos = ArrayList()
        for (i in 0 until paths.size) {
            if (paths[i].isChoose) {
                val path = paths[i].path
                if (!path.isNullOrEmpty()){
                    val file = File(path)
                    if (file.exists()) {
                        // Each copy is named from the current time in milliseconds plus .jpg,
                        // whatever the source format.
                        val saveFile = FileUtilAll.getSaveFile(this, System.currentTimeMillis().toString()+".jpg")
                        copySdcardFile(path, saveFile.absolutePath)
                        photos.add(saveFile.absolutePath)
                        // With the cap of 1, the first chosen file that exists is copied and
                        // returned at once.
                        if (photos.size == selectedCount) {
                            toPreview(saveFile.absolutePath)
                        }
                    }
                }
            }
        }
    }

    private fun toPreview(path: String) {
        val intent = Intent()
        intent.putExtra("photos", path)
        // Only the single path passed in is returned, as a String extra named photos.
        setResult(701, intent)
        finish()
    }

    fun getSystemPhotoList(context: Context) {
        paths.clear()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)
        // On this early return paths is already cleared, but the adapter is neither bound nor
        // refreshed.
        if (cursor == null || cursor.count <= 0) {
            try {
                // A missing or empty cursor ends the load here
                cursor?.close()
                return
            } catch (e: Exception) {
            }
        }
        while (cursor!!.moveToNext()) {
            // 获取图片的路径
            val path = cursor.getString(
                cursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA
                )
            )
            val index = path.lastIndexOf(".") + 1 //如果没有.，返回-1,如果有.则返回.号的index
            val endIndex = path.length
            // Takes the text after the last dot, lowercased: "/dcim/a.JPG" gives "jpg". A path
            // with no dot gives index 0, so the whole path, which matches none of the four
            // extensions.
            val substring = path.substring(index, endIndex).lowercase()
            if (substring == "jpg" || substring == "png" || substring == "jpeg" || substring == "bmp") {
                val file = File(path)
                // Media store rows can point to files that no longer exist, so only paths present
                // on disk are listed.
                if (file.exists()) {
                    val allPhotoAlbumBean = AllPhotoAlbumBean()
                    allPhotoAlbumBean.path = path
                    paths.add(allPhotoAlbumBean)
                }
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        val rvPhotoAlbum = findViewById<RecyclerView>(R.id.rv_photo_album)
        rvPhotoAlbum.adapter = mAdapter
        // The adapter is attached here, so the grid fills only after a permission grant and a
        // finished scan.
        mAdapter.setNewInstance(paths)
    }

   

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        maxSelection = 1
        val view = findViewById<View>(R.id.ly_top_title)
        AllStatusBarUtil.setPaddingSmart(this, view)
        ImmersionBar.with(this).run {
            // Light status bar text over the title bar.
            statusBarDarkFont(false)
            init()
        }
        checkAndRequestPermission()
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_choose_state) {
                // At the cap, tapping an unchosen item only shows the limit toast, but a chosen
                // item can still be cleared. With cap 1 and one chosen, another tap is refused,
                // while tapping the chosen one drops the count to 0.
                if (selectedCount == maxSelection && !paths[position].isChoose) {
                    AllToastUtils.showShort("最多支持选择${maxSelection}张")
                } else {
                    mAdapter.updateItems(position)
                    // The count follows the bean's flag after updateItems, so the adapter must
                    // toggle the same bean held in paths.
                    if (paths[position].isChoose) {
                        selectedCount++
                    } else {
                        selectedCount--
                    }
                }
                val tvSelectorNumber = findViewById<TextView>(R.id.tv_selector_number)
                tvSelectorNumber.text = "已选择图片" + selectedCount + "张"
            }
        }
        val tvNextBtn = findViewById<TextView>(R.id.tv_next_step)
        AllRxUtils.doubleClick(tvNextBtn,object :AllRxUtils.OnEvent{
            override fun onEventClick() {
                // Copying runs only with at least one item chosen; otherwise a toast asks for a
                // picture.
                if (selectedCount>0) {
                    copyChosenPictures()
                }else{
                    AllToastUtils.showShort("请选择图片")
                }
            }
        })
    }
    override fun setLayoutId(): Int = R.layout.duod_activity_photo_album
   

}
