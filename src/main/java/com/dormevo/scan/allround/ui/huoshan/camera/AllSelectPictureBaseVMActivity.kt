/*
 * Lets the user pick a single image from the device gallery, or take one through the camera
 * screen, and hands its file path to a follow-up screen chosen by the "contentType" extra.
 * initView reads the launch extras, sets up a four-column grid over dataList and asks for storage
 * permissions; each grant runs getSystemPhotoList, which refills dataList and notifies the
 * adapter. Photo taps keep one selection in step across choosePicture, chooseOnePicUrlList and the
 * adapter, while the camera tile goes through the camera-permission flow to
 * AllTakeCamBaseActivity. A camera result is added to the media store, the gallery is reloaded a
 * second later and position 1 is marked as chosen. The confirm button runs tosure, which routes on
 * intentType.
 */
package com.dormevo.scan.allround.ui.huoshan.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.ui.huoshan.dialog.AgeSelectDialog
import com.dormevo.scan.allround.ui.huoshan.page.AllBbfxActivity
import com.dormevo.scan.allround.ui.huoshan.page.AllHSRxmhPictureHcActivity
import com.dormevo.scan.allround.ui.huoshan.page.AllLzpxfActivity
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllPermissionUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.io.File

import org.greenrobot.eventbus.EventBus

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import io.reactivex.functions.Consumer

class AllSelectPictureBaseVMActivity : BaseAllActivity() {
    /**
     * Request code for the camera screen; onActivityResult ignores results with any other code.
     */
    val TAKEPICTURE = 1
    private var wmPermissionsDialog: AllPermissionsTipDialog? = null
    var choosePicAdapter: AllChoosePicAdapter? = null
    /**
     * Read from the "contentType" extra, defaulting to 1. It is passed to the adapter and picks
     * the target screen in tosure; the value 7 also changes how a camera result is stored.
     */
    var intentType = 1 //进入当前页面的类型
    var again: String? = null
    private var ageSelectDialog: AgeSelectDialog? = null


    /**
     * Backing list given to the adapter at construction. getSystemPhotoList clears and refills
     * this same instance and then calls notifyDataSetChanged.
     */
    private val dataList: MutableList<AllChoosePicBean> = ArrayList()

    /**
     * Keys are adapter positions. Every path that adds a key clears the map first, so it holds at
     * most one entry.
     */
    var choosePicture: MutableMap<Int, Boolean> = mutableMapOf<Int, Boolean>() //选择的照片集合（页面上的index）


    /**
     * Filled only for intentType 7 in onActivityResult; tosure reads only chooseOnePicUrlList.
     */
    val chooseTwoPicUrlList: MutableList<String> = ArrayList()
    /**
     * Holds at most one path because each selection clears it first; tosure uses element 0.
     */
    val chooseOnePicUrlList: MutableList<String> = ArrayList()
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA,
    )

    /**
     * When true, "111" is posted on EventBus as the screen hands off to cases 11, 12, 13, 16 and
     * 18, and whenever the camera tile is tapped.
     */
    var isCameraToGallery = false

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermission = RxPermissions(this)
        // requestEach emits one Permission per entry, so the callback runs twice for the two
        // storage permissions. With both granted the gallery loads twice, which is harmless
        // because getSystemPhotoList clears dataList first.
        rxPermission.requestEach(*storagePermissions)
            .subscribe(object : Consumer<Permission> {
                override fun accept(
                    permission: Permission) {
                    if (permission.granted) {
                        getSystemPhotoList(this@AllSelectPictureBaseVMActivity)
                        // 用户已经同意该权限
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        //点击禁止，但是没有勾选“下次不在询问”，下一次申请继续提示
                        showPermissionDialog(1)
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        showPermissionDialog(2)
                    }
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestCameraPermission() {
        // The MMKV flag records that the system camera prompt was already shown once. After that
        // the current grant state is checked: the camera opens if it is granted, otherwise only
        // the settings dialog appears.
        if ( AllMmkvUtil.getBoolean("isHomeFragmentReqPer2")){
            //申请过了
            if (AllPermissionUtil.isGran(cameraPermissions,this)){
                toEditType()
            }else{
                showPermissionDialog2()
            }

        }else{
            // The flag is set before the request, so even a dismissed prompt sends later taps down
            // the check-only branch.
            AllMmkvUtil.set("isHomeFragmentReqPer2", true)
            val rxPermission = RxPermissions(this)
            rxPermission.requestEach(*cameraPermissions)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(
                        permission: Permission) {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            toEditType()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //点击禁止，但是没有勾选“下次不在询问”
                            showPermissionDialog2()
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            showPermissionDialog2()
                        }
                    }
                })
        }


    }


    /**
     * 权限缺失对话框,重复提示
     * type 1:再次提示  2：去设置页面
     * @param type
     */
    private fun showPermissionDialog(type: Int) {
        // One dialog instance is reused, but its listener is replaced on every call, so the latest
        // type decides: 1 asks for storage again, anything else opens settings.
        if (wmPermissionsDialog == null) {
            wmPermissionsDialog = AllPermissionsTipDialog(this)
        }
        wmPermissionsDialog!!.setOnSelectButtonListener(object : AllPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    AllPermissionUtil.GoToSetting(this@AllSelectPictureBaseVMActivity)
                }

            }

        })
        wmPermissionsDialog!!.show()
    }
    /**
     * 权限缺失对话框，去设置页面
     */
    private fun showPermissionDialog2() {
            // Creates a new dialog on every call and overwrites the field that
            // showPermissionDialog reuses.
            wmPermissionsDialog = AllPermissionsTipDialog(this)
        wmPermissionsDialog!!.setOnSelectButtonListener(object : AllPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                AllPermissionUtil.GoToSetting(this@AllSelectPictureBaseVMActivity)


            }

        })
        wmPermissionsDialog!!.show()
    }





    /**
     * 去照相机
     */
    private fun toEditType() {
            val intent2Photo = Intent(this, AllTakeCamBaseActivity::class.java)

            intent2Photo.putExtra("isTake", false)

            // The photo comes back to onActivityResult under TAKEPICTURE.
            startActivityForResult(intent2Photo, TAKEPICTURE)

    }


    private fun tosure() {
        // Nothing happens without a chosen path except a toast.
        if (chooseOnePicUrlList.size > 0) {
            // 11 goes to AllHSRxmhPictureHcActivity, 12, 13 and 16 go to AllLzpxfActivity, 14 asks
            // for an age first, and 18 goes to AllBbfxActivity. Any other value, including the
            // default 1 and 7, does nothing.
            when (intentType) {
                11 -> {
                    val intent = Intent(this, AllHSRxmhPictureHcActivity::class.java)
                    intent.putExtra("contentType", intentType)
                    intent.putExtra("imageUri", chooseOnePicUrlList[0])
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }


                }
                12, 13, 16  -> {

                    val intent = Intent(this, AllLzpxfActivity::class.java)
                    intent.putExtra("contentType", intentType)
                    intent.putExtra("imageUri", chooseOnePicUrlList[0])
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }

                }
                // Unlike the other cases, this one finishes only after the age dialog confirms,
                // and it posts no EventBus event.
                14 -> {

                    if (ageSelectDialog == null) {
                        ageSelectDialog = AgeSelectDialog(this)
                    }
                    ageSelectDialog!!.setOnSelectButtonListener(object : AgeSelectDialog.OnSelectQuitListener {

                        override fun sure(target_age: Int) {

                            val intent = Intent(this@AllSelectPictureBaseVMActivity, AllLzpxfActivity::class.java)
                            intent.putExtra("contentType", intentType)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            // The age picked in the dialog is forwarded along with the same path
                            // and contentType.
                            intent.putExtra("target_age", target_age)
                            startActivity(intent)
                            finish()

                        }

                    })
                    ageSelectDialog!!.show()

                }
                18 -> {
                    val intent = Intent(this, AllBbfxActivity::class.java)
                    intent.putExtra("contentType", intentType)
                    intent.putExtra("imageUri", chooseOnePicUrlList[0])
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }

                }

            }
        } else {
            AllToastUtils.showLong("未选择照片")
        }
    }






    /**

     * 获取系统相册所有图片文件列表

     */

    fun getSystemPhotoList(context: Context): List<String>? {
        // The list is reset to one leading item of type 4 before any query, so that item stays
        // even when the gallery is empty.
        dataList.clear()

        dataList.add(AllChoosePicBean(4))

        val resultList: MutableList<String> = ArrayList()

        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver
        // Queries all columns of external images with no filter and no sort order, so rows come in
        // the provider's order.
        val mCursor = mContentResolver.query(
            mImageUri, null, null, null,
            null
        )

        // An empty or null cursor returns null without notifying the adapter, so the grid keeps
        // whatever it last displayed.
        if (mCursor == null || mCursor.count <= 0) {
            mCursor?.close()
            return null

        }

        while (mCursor.moveToNext()) {
            // DATA holds the image's file path, which is used for both the extension check and the
            // existence check.
            val index = mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            val path = mCursor.getString(index)

            // 判断该文件是否为图片文件
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length).toLowerCase()
            if (extension == "jpg" || extension == "png" || extension == "jpeg"|| extension == "bmp") {

                // 判断该文件是否存在

                val file = File(path)
                // Rows whose file no longer exists on disk are skipped.
                if (file.exists()) {
                    resultList.add(path)
                }

            }

        }
        mCursor.close()

        // Added in reverse cursor order after the leading item, so the last row returned lands at
        // position 1.
        for (s in resultList.reversed()) {
            val allChoosePicBean = AllChoosePicBean(s, 1)
            dataList.add(allChoosePicBean)
        }


        choosePicAdapter?.notifyDataSetChanged()

        // Callers in this class ignore the returned list; the result reaches the screen through
        // dataList.
        return resultList

    }

    override fun initData() {

        val iv_close = findViewById<ImageView>(R.id.iv_close)
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()

            }
        })

        val tv_sure = findViewById<TextView>(R.id.tv_sure)
        AllRxUtils.doubleClick(tv_sure, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                tosure()

            }
        })


    }

    override fun initView(savedInstanceState: Bundle?) {

        val rl = findViewById<RelativeLayout>(R.id.rl)
        AllStatusBarUtil.setPaddingSmart(this, rl)
        AllStatusBarUtil.darkMode(this)
        // The extras are read before the adapter is built because the adapter receives intentType.
        intentType = intent.getIntExtra("contentType", 1)
        again = intent.getStringExtra("again")

        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery",false)


        // Four columns wide: with the lookup below, a type-2 item spans 3 and every other type
        // spans 1, so a type-2 item plus one photo fill a row.
        val layoutManager: LinearLayoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        val  mRecyclerView = findViewById<RecyclerView>(R.id.rv)
         mRecyclerView.layoutManager = layoutManager
         // With the animator removed, selection refreshes through notifyItemChanged redraw in
         // place without the default change animation.
         findViewById<RecyclerView>(R.id.rv).itemAnimator = null

        choosePicAdapter = AllChoosePicAdapter(this, dataList, intentType)
        findViewById<RecyclerView>(R.id.rv).adapter = choosePicAdapter

        checkAndRequestPermission()
        choosePicAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            // 类型2占3列，其余占1列
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int,
                                     position: Int): Int {
                return if (viewType != 1) {
                    if (viewType == 2) {
                        3
                    } else {
                        1
                    }
                } else {
                    1
                }
            }

        })


        choosePicAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                val data = adapter.data[position] as AllChoosePicBean
                when (view.id) {
                    R.id.iv_choose_pic -> { //选择照片


                        // Tapping the selected photo clears every selection and redraws only that
                        // cell. Tapping another photo clears the old selection, marks the new one
                        // and redraws the whole list, because the previously marked cell also has
                        // to change.
                        if (choosePicture.containsKey(position)) {
                            choosePicture.clear()
                            //清除所有照片的选择状态
                            choosePicAdapter!!.deleteAllChoosePicture()
                            chooseOnePicUrlList.clear()

                            adapter.notifyItemChanged(position)
                        } else {
                            //清除所有照片的选择状态
                            choosePicture.clear()
                            choosePicAdapter!!.deleteAllChoosePicture()
                            chooseOnePicUrlList.clear()
                            choosePicture[position] = true
                            val url = data.url
                            chooseOnePicUrlList.add(url)

                            choosePicAdapter!!.setChooseOnePicture(position, true)

                            adapter.notifyDataSetChanged()

                        }


                    }

                    // The event is posted before the permission check, whatever that check
                    // decides.
                    R.id.iv_choose_camera -> { //拍照
                        if (isCameraToGallery){
                            EventBus.getDefault().post("111")
                        }

                        checkAndRequestCameraPermission()

                    }
                }


            }

        })

    }

    override fun setLayoutId(): Int {
        return R.layout.qt_choose_picture_activity_wm
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == TAKEPICTURE && resultCode == RESULT_OK && data != null) {


            val resultImageUri = data.getStringExtra("imageUri")

            if (resultImageUri!=null){
                // On OPPO and Xiaomi devices running Android 10 or later, no row is inserted.
                // Elsewhere, a row with the path as DATA and type image/png is inserted, and any
                // failure is ignored.
                if ((Build.MANUFACTURER.toUpperCase().equals("OPPO"))&&(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q)){

                }else if ((Build.MANUFACTURER.toUpperCase().equals("XIAOMI"))&&(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q)){

                }else{
                    try {
                        val resolver: ContentResolver = contentResolver

                        val values = ContentValues()
                        values.put(MediaStore.Images.Media.DATA, resultImageUri)
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    } catch (e: Exception) {
                    }
                }
                // A media scan request is sent for the file on every device.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$resultImageUri")))
                // After one second the storage request runs again, and its grant callback reloads
                // the gallery so the new photo can appear at position 1.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        checkAndRequestPermission()
                    }
                }, 1000)


                // Selection state is reset on all three holders before position 1, the first item
                // after the leading one, is marked.
                choosePicAdapter!!.deleteAllChoosePicture()
                //清除所有照片的选择状态
                choosePicture.clear()
                chooseTwoPicUrlList.clear()
                chooseOnePicUrlList.clear()

                choosePicture[1] = true


                // For type 7 the path goes to the two-picture list and the button reads "下一步1/2";
                // any other type uses the single list and "下一步".
                if (intentType == 7) {



                    chooseTwoPicUrlList.add(resultImageUri)

                    choosePicAdapter!!.setChooseTwoPicture(1, true)
                    val tv_sure = findViewById<TextView>(R.id.tv_sure)
                    tv_sure.setText("下一步1/2")
                } else {

                    chooseOnePicUrlList.add(resultImageUri)

                    choosePicAdapter!!.setChooseOnePicture(1, true)
                    val tv_sure = findViewById<TextView>(R.id.tv_sure)
                    tv_sure.setText("下一步")
                }
                // Only position 1 is redrawn here; the full refresh comes from the delayed reload.
                choosePicAdapter?.notifyItemChanged(1)


            }



        }

    }
}
