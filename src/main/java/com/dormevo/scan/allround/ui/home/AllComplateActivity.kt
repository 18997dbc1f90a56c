/*
 * Shows the pages of one stored scan document and keeps its database record in step as pages are
 * added, edited, renamed or deleted. initView reads the Photo and record id from the intent, and
 * initData loads the record through ZMCameraViewModel. At level 1 or 2 the document is an entry
 * nested inside the record's fileDaoBeans JSON; it is found by matching creatTime, and its indices
 * are kept in childPositon and childTwoPositon. Each write rebuilds the JSON from the innermost
 * list outward into fileDaoBean and passes it to updateFile with a state string. When status
 * reports that string, the isrefresh flag is set and the screen is updated. Pages can also be
 * exported to a PDF or to the gallery once storage permission is granted.
 */
package com.dormevo.scan.allround.ui.home

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllPhotoComplateAdapter
import com.dormevo.scan.allround.adapter.AllPhotoComplateChooseAdapter
import com.dormevo.scan.allround.bean.AllPhotoAlbumBean
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.dialog.AllShareDialog
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.ext.copySdcardFile
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.ui.camera.AllCameraNewActivity
import com.dormevo.scan.allround.ui.camera.AllPhotoPreviewActivity
import com.dormevo.scan.allround.ui.zmscan.AllShareFileScan
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.duod_activity_scan_complate.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File
import java.lang.reflect.Type
import java.text.SimpleDateFormat

/**
 * Holds the loaded record and its parsed child lists as mutable fields that the load, rename,
 * image and delete paths all read and rewrite. Results arrive through the view model's fileBean,
 * status and changeResultPath LiveData.
 */
class AllComplateActivity : BaseAllVMActivity<ZMCameraViewModel>() {
    /**
     * Nesting depth of the shown document inside its stored record: 0 is the record itself, 1 an
     * entry of its fileDaoBeans list, 2 an entry of a child's list. Set from the intent's Photo in
     * initView.
     */
    var level: Int = 0
    /**
     * The pages being shown; its paths list feeds the page grid and every save, and handlers
     * assert it with !!.
     */
    var photos: Photo? = null
    /**
     * Id of the top-level record, read from the intent extra "id"; 0 if the extra is absent.
     */
    private var fileId: Int = 0
    /**
     * Top-level record as last delivered by fileBean; nested edits are serialized back into its
     * fileDaoBeans before saving.
     */
    var fileDaoBean: FileDaoBean = FileDaoBean()
    /**
     * Number of ticked entries in batch mode, recomputed from the entries on each tick.
     */
    var isSelectorNumber: Int = 0
    /**
     * Document kind copied from the matched record or entry; isAdd and batch mode branch on 0 and
     * 1.
     */
    private var contentType: Int = 0
    private var cardType: String? = null
    /**
     * Parsed children of fileDaoBean at levels 1 and 2; childPositon indexes the one that is, or
     * holds, the document.
     */
    var childDatas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Grandchild list parsed at level 2; childTwoPositon indexes the document within it.
     */
    var childTwoDatas: MutableList<FileDaoBean> = ArrayList()
    var childPositon: Int = 0
    var childTwoPositon: Int = 0
    /**
     * Entries shown in the batch selection list; their isChoose flags are what the tick count
     * reads.
     */
    var paths: List<AllPhotoAlbumBean> = ArrayList()
    /**
     * Cached progress dialog, created on first use by showProgressDialog and set to null when
     * batch mode is entered so a new one is built next time.
     */
    private var GXProgressDialog: AllProgressDialog? = null
    private var permissionDialogPermissionsTipDialog: AllPermissionsTipDialog? = null
    /**
     * Adapter of the batch selection list ry_photo_choose.
     */
    internal val adapter: AllPhotoComplateChooseAdapter by lazy {
        AllPhotoComplateChooseAdapter(this)
    }
    /**
     * Adapter of the normal page list ry_photo, filled with photos.paths.
     */
    internal val mAdapter: AllPhotoComplateAdapter by lazy {
        AllPhotoComplateAdapter(this)
    }

    /**
     * Both storage permissions are requested together; the callback runs once for both.
     */
    val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

    /**
     * Saves the pages once storage permission is granted. Type 1 writes them into one PDF named by
     * the current time; type 2 copies each page as a png and registers it with the gallery. Any
     * other type does nothing after the grant. A denial shows the settings prompt from
     * showWaringDialog, whether or not a rationale is due.
     */
    @SuppressLint("CheckResult")
    internal fun checkAndRequestStoragePermission(type: Int) {
        val rxPermissions = RxPermissions(this)
        // requestEachCombined folds both results into one Permission, so granted is true only when
        // every permission in the array is granted.
        rxPermissions.requestEachCombined(*storagePermissions)
            .subscribe { permission ->
                if (permission.granted) {
                    if (type == 1) {
                        val s =
                            AllFileUtils.getRootPath().getPath() + "/" + resources.getString(R.string.app_name)
                        // mkdirs does nothing when the folder already exists, so repeated exports
                        // reuse it.
                        File(s).mkdirs()
                        // The output path is fixed before the loop, so every page is passed to
                        // imageToPDF with the same PDF file.
                        val file1 = File(s + "/" + System.currentTimeMillis() + ".pdf")
                        for (i in photos!!.paths!!.indices) {
                            AllShareFileScan.imageToPDF(
                                photos!!.paths!![i],
                                file1.absolutePath
                            )
                            // The success toast is checked only after the last page, and only if
                            // the PDF file exists; with no pages the loop never runs and nothing
                            // is shown.
                            if (i == photos!!.paths!!.size - 1) {
                                if (file1.exists()) {
                                    AllToastUtils.showShort("保存本地成功")
                                }
                            }

                        }
                    } else if (type == 2) {
                        // type 2 copies each image as its own png. Each file name is the current
                        // time in milliseconds and the page position.
                        val s = AllFileUtils.getRootPath().getPath() + "/" + resources.getString(R.string.app_name)
                        for (i in photos!!.paths!!.indices) {
                            if (!File(s).exists()) {
                                File(s).mkdirs()
                            }
                            // The index suffix keeps names distinct when two pages are copied
                            // within the same millisecond, e.g. 123_0.png and 123_1.png.
                            val file1 = File(s, System.currentTimeMillis().toString() + "_" + i + ".png")
                            copySdcardFile(photos!!.paths!![i], file1.absolutePath)
                            val values = ContentValues()
                            // The DATA column points the new gallery row at the copied file's
                            // absolute path.
                            values.put(MediaStore.Images.Media.DATA, file1.absolutePath)
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                            //广播刷新相册
                            sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  //广播动作，广播扫描文件
                                    Uri.parse("file://" + file1.absolutePath)
                                )
                            ) //Uri.parse("file://")相当于Uri.fromFile
                        }
                        // Shown after the loop whether or not any page was copied.
                        AllToastUtils.showShort("保存成功")
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showWaringDialog()
                } else {
                    showWaringDialog()
                }
            }
    }


    /**
     * Decides whether more pages may be added. Kind 0 allows it below 20 pages. Kind 1 allows it
     * below 20 pages, but only for the five listed card types. A null cardType or any other kind
     * gives false. For example, kind 1 with 护照 and 19 pages gives true, and 20 pages gives false.
     */
    private fun isAdd(): Boolean {
        when (contentType) {
            0 -> {
                return photos!!.paths!!.size < 20
            }
            1 -> {
                if (cardType != null) {
                    return when (cardType) {
                        "卡证", "护照", "户口本", "银行卡", "驾驶证" -> {
                            photos!!.paths!!.size < 20
                        }
                        else -> {
                            false
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Leaves batch mode. It restores the title from photos, shows the page list and bottom bar
     * again and hides the selection list. It does not touch the ticks held in adapter.
     */
    internal fun showOld() {
        tv_left.text = ""
        tv_left.visibility = View.GONE
        iv_back.visibility = View.VISIBLE
        tv_title.text = photos!!.title
        tv_right.text = "批量"
        ly_buttom.visibility = View.VISIBLE
        tv_delete.visibility = View.VISIBLE
        ry_photo_choose.visibility = View.GONE
        rly_photo.visibility = View.VISIBLE
    }

    /**
     * Reuses the cached dialog while the field is set and shows it through the fragment manager.
     */
    private fun showProgressDialog() {
        if (GXProgressDialog == null) {
            GXProgressDialog = AllProgressDialog(this, 1)
        }
        GXProgressDialog!!.showDialog(supportFragmentManager)
    }

    /**
     * Builds the settings prompt once and re-attaches the sure listener on every call; sure closes
     * the prompt and opens this app's details page in system settings.
     */
    private fun showWaringDialog() {
        if (permissionDialogPermissionsTipDialog == null) {
            permissionDialogPermissionsTipDialog = AllPermissionsTipDialog(this)
        }
        permissionDialogPermissionsTipDialog!!.setOnSelectButtonListener(object :
            AllPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                permissionDialogPermissionsTipDialog!!.dismiss()
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivityForResult(intent, 799)
            }

        })
        permissionDialogPermissionsTipDialog!!.show()
    }


    override fun initVM(): ZMCameraViewModel {
        return getViewModel()
    }

    /**
     * Nothing is registered up front; each action registers its own observer on status, fileBean
     * or changeResultPath.
     */
    override fun startObserve() {

    }

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_scan_complate
    }

    /**
     * Wires up the screen. It reads photos and fileId from the intent and fills the page list. It
     * attaches the batch, tick, cancel, delete, edit, add and share handlers. initData reads
     * level, which is set only here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, rl_top)
        iv_back.setImageResource(R.mipmap.ic_home_back)
        iv_back.setOnClickListener { finish() }
        tv_right.text = "批量"
        ry_photo.adapter = mAdapter
        if (intent != null) {
            // Without the extra, photos stays null and level stays 0.
            photos = intent.getParcelableExtra("photos")
            fileId = intent.getIntExtra("id", 0)
            photos?.let {
                level = it.level
                tv_title.text = it.title
                if (it.paths != null) {
                    // An empty list is not handed to the adapter, so the grid keeps its initial
                    // contents.
                    if (it.paths!!.size > 0)
                        mAdapter.setNewInstance(it.paths)
                }

            }
        }

        // Enters batch mode; in the card list of batch mode it deletes the ticked pages. The cached
        // progress dialog is dropped so the next showProgressDialog creates a new one.
        tv_right.setOnClickListener {
            // A visible selection list means batch mode is already on, so this tap is the delete
            // action rather than the enter action.
            if (ry_photo_choose.visibility == View.VISIBLE) {
                AllComplateDeleteSelectedEvent(this).onEventClick()
                return@setOnClickListener
            }
            GXProgressDialog = null
            rly_photo.visibility = View.VISIBLE
            tv_left.visibility = View.VISIBLE
            // The title and cancel button change for every kind, but the selection list below is
            // built only for kind 1. For kind 0 the button text stays and the page list remains.
            tv_title.text = "已选择0项"
            /**
             * 0资料 1证件
             */
            if (contentType == 1) {
                rly_photo.visibility = View.GONE
                ry_photo_choose.visibility = View.VISIBLE
                ly_buttom.visibility = View.GONE
                ry_photo_choose.layoutManager =
                    LinearLayoutManager(this@AllComplateActivity)
                ry_photo_choose.adapter = adapter
                val imageList: ArrayList<AllPhotoAlbumBean> = ArrayList()
                for (i in 0 until photos!!.paths!!.size) {
                    val albumBean: AllPhotoAlbumBean =
                        AllPhotoAlbumBean()
                    // Each entry is labelled with its file's last-modified time. A missing file
                    // gives lastModified 0, which formats as the epoch instant.
                    albumBean.time = (
                        SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(
                            File(photos!!.paths!![i]).lastModified()
                        )
                    )
                    albumBean.path = photos!!.paths!![i]
                    imageList.add(albumBean)
                }
                adapter.setNewInstance(imageList)
                // paths keeps the list given to the adapter, and the tick count below reads
                // isChoose from these entries.
                paths = imageList
                isSelectorNumber = 0
                tv_right.text = "删除"
            }
        }
        // A tap on a page's check mark ticks or unticks it; the title counts the ticked pages.
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.updateItems(position)
            // Counting afresh, rather than adding or subtracting one, keeps the number right when
            // an entry is unticked.
            isSelectorNumber = paths.count { it.isChoose }
            tv_title.text = "已选择${isSelectorNumber}项"
        }

        tv_left.setOnClickListener {
            showOld()
        }
        // Delete asks for confirmation first. On confirm, the progress dialog is shown and
        // queryPath is started with state complate_delete.
        AllRxUtils.doubleClick(tv_delete, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                val tipDialog = AllCommonTipDialog(
                    this@AllComplateActivity, "删除",
                    "该操作会永久删除文件及已处理结果，确定删除？\n删除后文件不可恢复"
                )
                tipDialog.setConfirmListen(
                    object : AllCommonTipDialog.OnClickListen {
                        override fun onClickConfrim() {
                            showProgressDialog()
                            // 0单文件 1文件夹
                            mViewModel.queryPath(fileId, state = "complate_delete")
                            // At level 0 nothing more is written here, and the screen closes once
                            // status reports complate_delete.
                            if (level == 0) {
                                mViewModel.status.observe(this@AllComplateActivity, Observer {
                                    if (it.equals("complate_delete")) {
                                        GXProgressDialog?.dismiss()
                                        AllMmkvUtil.set("isrefresh", true)
                                        finish()
                                    }
                                })

                            } else {
                                // For nested files the delete rewrites the parent record. The
                                // current entry is removed first, then the images of the entries
                                // left are stored as the outer record's images.
                                val paths: ArrayList<String> = ArrayList()
                                // Runs when changeResultPath emits; the emitted value itself is
                                // not read.
                                mViewModel.changeResultPath.observe(this@AllComplateActivity, Observer {
                                    val filesDaoBeans = ArrayList<FileDaoBean>()
                                    val fileBden = FileDaoBean()
                                    if (level == 1) {
                                        // filesDaoBeans is a new list holding the same objects, so
                                        // removing from it leaves childDatas intact. For example,
                                        // three children with 2, 3 and 1 images and childPositon 1
                                        // leave two children and 3 images.
                                        filesDaoBeans.addAll(childDatas)
                                        if (filesDaoBeans.size > childPositon) {
                                            filesDaoBeans.removeAt(childPositon)
                                        }
                                        for (filesDaoBean in filesDaoBeans) {
                                            if (!filesDaoBean.images.isNullOrEmpty()) {
                                                val type: Type =
                                                    object : TypeToken<List<String?>?>() {}.type
                                                val b1 =
                                                    Gson().fromJson<List<String>>(filesDaoBean.images, type)
                                                paths.addAll(b1)
                                            }
                                        }
                                        fileBden.fileDaoBeans = Gson().toJson(filesDaoBeans)
                                    } else if (level == 2) {
                                        // At level 2 every child keeps its place. The images of
                                        // all children, including the one that holds the document,
                                        // are collected first.
                                        filesDaoBeans.addAll(childDatas)
                                        for (filesDaoBean in filesDaoBeans) {
                                            if (!filesDaoBean.images.isNullOrEmpty()) {
                                                val type: Type =
                                                    object : TypeToken<List<String?>?>() {}.type
                                                val b1 =
                                                    Gson().fromJson<List<String>>(filesDaoBean.images, type)
                                                paths.addAll(b1)
                                            }
                                        }
                                        val filesDaoBeansTwo = ArrayList<FileDaoBean>()
                                        // The document is removed from its siblings here, and the
                                        // rest add their images after the children's. For example,
                                        // children with 4 images in total and siblings with 2 and
                                        // 5 images, the 5 being the document, give 6 images.
                                        filesDaoBeansTwo.addAll(childTwoDatas)
                                        if (filesDaoBeansTwo.size > childTwoPositon) {
                                            filesDaoBeansTwo.removeAt(childTwoPositon)
                                        }
                                        for (filesDaoBean in filesDaoBeansTwo) {
                                            if (!filesDaoBean.images.isNullOrEmpty()) {
                                                val type: Type =
                                                    object : TypeToken<List<String?>?>() {}.type
                                                val b1 =
                                                    Gson().fromJson<List<String>>(filesDaoBean.images, type)
                                                paths.addAll(b1)
                                            }
                                        }
                                        // The grandchild list is written into the child at childPositon.
                                        filesDaoBeans[childPositon].fileDaoBeans = Gson().toJson(filesDaoBeansTwo)
                                        // The child edited just above is the same object as in
                                        // childDatas, so that list also carries the new grandchild
                                        // JSON. An empty childDatas makes that indexing throw
                                        // IndexOutOfBoundsException.
                                        fileBden.fileDaoBeans = Gson().toJson(filesDaoBeans)
                                    }

                                    // The rewritten record keeps the loaded record's id and
                                    // metadata. Only fileDaoBeans and images are new, and images
                                    // is the flat list gathered above.
                                    fileBden.id = fileId
                                    fileBden.pid = fileDaoBean.pid
                                    fileBden.title = fileDaoBean.title
                                    fileBden.type = fileDaoBean.type
                                    fileBden.sourcePath = fileDaoBean.sourcePath
                                    fileBden.creatTime = fileDaoBean.creatTime
                                    fileBden.isFolder = fileDaoBean.isFolder
                                    fileBden.level = fileDaoBean.level
                                    fileBden.cardType = fileDaoBean.cardType
                                    fileBden.images = Gson().toJson(paths)
                                    // Saving with the complate_delete state lets the status
                                    // observer below close the screen after the update.
                                    mViewModel.updateFile(fileBden, "complate_delete")
                                })
                                mViewModel.status.observe(this@AllComplateActivity, Observer {
                                    if (it.equals("complate_delete")) {
                                        GXProgressDialog?.dismiss()
                                        AllMmkvUtil.set("isrefresh", true)
                                        finish()
                                    }
                                })

                            }
                        }
                    }
                )
                tipDialog.show()

            }


        })
        // Opens the preview editor; its result, code 1009 with the edited Photo, is applied in
        // onActivityResult.
        AllRxUtils.doubleClick(tv_edit, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(
                    Intent(
                        this@AllComplateActivity,
                        AllPhotoPreviewActivity::class.java
                    ).putExtra("photos", photos).putExtra("contentType", contentType)
                        .putExtra("cardType", cardType).putExtra("isEdit", true), 1008
                )
            }

        })
        AllRxUtils.doubleClick(tv_add, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                // The extra passes the remaining room, 20 minus the current count, so 17 pages
                // pass 3.
                if (photos!!.paths!!.size < 20) {
                    startActivityForResult(
                        Intent(
                            this@AllComplateActivity,
                            AllCameraNewActivity::class.java
                        ).putExtra("contentType", contentType).putExtra("isagin", 2)
                            .putExtra("isSelectorqNumber", 20 - photos!!.paths!!.size)
                            .putExtra("cardType", cardType), 600
                    )
                } else {
                    AllToastUtils.showShort("当前已有20张图片，不可继续添加")
                }


            }
        })

        // Sharing is handled by AllComplateShareEvent, which is given this activity.
        AllRxUtils.doubleClick(tv_share, AllComplateShareEvent(this))
    }

    var GXShareDialog: AllShareDialog? = null

    /**
     * Writes a new page list into the record at the shown depth and saves it. The innermost entry
     * gets the JSON list, and each outer list is re-serialized into its parent. updateImagesAction
     * then saves fileDaoBean. If a stored index is out of range, nothing is saved.
     */
    private fun updateDaoImage(dataSource: List<String>) {
        when (level) {
            0 -> {
                fileDaoBean.images = Gson().toJson(dataSource)
                updateImagesAction(fileDaoBean)
            }
            1 -> {
                if (childDatas.size > childPositon) {
                    val data = childDatas.get(childPositon)
                    data.images = Gson().toJson(dataSource)
                    fileDaoBean.fileDaoBeans = Gson().toJson(childDatas)
                    updateImagesAction(fileDaoBean)
                }
            }
            2 -> {
                if (childTwoDatas.size > childTwoPositon) {
                    if (childDatas.size > childPositon) {
                        childTwoDatas[childTwoPositon].images = Gson().toJson(dataSource)
                        childDatas[childPositon].fileDaoBeans = Gson().toJson(childTwoDatas)
                        fileDaoBean.fileDaoBeans = Gson().toJson(childDatas)
                        updateImagesAction(fileDaoBean)
                    }
                }
            }
        }
    }

    /**
     * Loads the record for fileId. On each non-null fileBean value it locates the document by
     * depth, copies contentType and cardType from the match and shows or hides the add button. A
     * null value means the record is gone, so a toast is shown and the screen closes.
     */
    override fun initData() {
        showProgressDialog()
        mViewModel.queryFile(fileId)
        mViewModel.fileBean.observe(this,
            Observer { data ->
                if (data != null) {
                    fileDaoBean = data
                    if (level == 0) {
                        contentType = fileDaoBean.type
                        cardType = fileDaoBean.cardType
                    } else if (level == 1) {
                        val type =
                            object :
                                TypeToken<List<FileDaoBean?>?>() {}.type
                        val gson = Gson()
                        if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()){
                            // An empty or null fileDaoBeans string gives an empty child list
                            // instead of being parsed.
                            childDatas = gson.fromJson(fileDaoBean.fileDaoBeans, type)
                        }else{
                            childDatas =  ArrayList()
                        }
                        if (childDatas.size > 0) {
                            for (index in childDatas.indices) {
                                // Entries are matched by creatTime equal to photos.creatTime.
                                // Without a match, childPositon keeps its previous value, 0 at
                                // first, and so do contentType and cardType.
                                if (childDatas[index].creatTime == photos!!.creatTime) {
                                    childPositon = index
                                    contentType = childDatas[childPositon].type
                                    cardType = childDatas[childPositon].cardType
                                    break
                                }
                            }
                        }
                    } else if (level == 2) {
                        val gson = Gson()
                        val type =
                            object :
                                TypeToken<MutableList<FileDaoBean?>?>() {}.type
                        if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()){
                            childDatas = gson.fromJson(fileDaoBean.fileDaoBeans, type)
                        }else{
                            childDatas =  ArrayList()
                        }
                        if (childDatas.size > 0) {
                            // The label lets a match in the inner loop stop both loops at once.
                            outer@ for (index in childDatas.indices) {
                                // Each child's nested list is parsed in turn until the entry is found.
                                if (!childDatas[index].fileDaoBeans.isNullOrEmpty()){
                                    childTwoDatas =
                                        gson.fromJson(childDatas[index].fileDaoBeans, type)
                                }
                                if (childTwoDatas.size > 0) {
                                    for (indexTwo in childTwoDatas.indices) {
                                        if (childTwoDatas[indexTwo].creatTime == photos!!.creatTime) {
                                            childTwoPositon = indexTwo
                                            childPositon = index
                                            contentType = childTwoDatas[childTwoPositon].type
                                            cardType = childTwoDatas[childTwoPositon].cardType
                                            break@outer
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after contentType and cardType are set, since isAdd depends on both.
                    if (isAdd()) {
                        tv_add.visibility = View.VISIBLE
                    } else {
                        tv_add.visibility = View.GONE
                    }
                    GXProgressDialog?.dismiss()
                } else {
                    GXProgressDialog?.dismiss()
                    AllToastUtils.showShort("当前文件已被删除")
                    finish()
                }
            })
    }


    /**
     * Renames the document. The title is set on the matching entry at its depth, and the lists are
     * re-serialized outward into fileDaoBean and saved with state complate_update_name. When that
     * status arrives, the refresh flag is set and photos and the title view take the new name.
     * Out-of-range indices skip the save.
     */
    internal fun updateNameDao(title: String) {
        when (level) {
            0 -> {
                fileDaoBean.title = title
                mViewModel.updateFile(fileDaoBean, "complate_update_name")
                mViewModel.status.observe(this,
                    Observer {
                        if (it.equals("complate_update_name")) {
                            AllMmkvUtil.set("isrefresh", true)
                            photos!!.title = title
                            tv_title.text = title
                        }
                    })
            }
            1 -> {
                if (childDatas.size > childPositon) {
                    childDatas[childPositon].title = title
                    fileDaoBean.fileDaoBeans = Gson().toJson(childDatas)
                    mViewModel.updateFile(fileDaoBean, "complate_update_name")
                    mViewModel.status.observe(this,
                        Observer {
                            if (it.equals("complate_update_name")) {
                                AllMmkvUtil.set("isrefresh", true)
                                photos!!.title = title
                                tv_title.text = title
                            }
                        })
                }
            }
            2 -> {
                if (childTwoDatas.size > childTwoPositon) {
                    if (childDatas.size > childPositon) {
                        childTwoDatas[childTwoPositon].title = title
                        childDatas[childPositon].fileDaoBeans = Gson().toJson(childTwoDatas)
                        fileDaoBean.fileDaoBeans = Gson().toJson(childDatas)
                        mViewModel.updateFile(fileDaoBean, "complate_update_name")
                        mViewModel.status.observe(this,
                            Observer {
                                if (it.equals("complate_update_name")) {
                                    AllMmkvUtil.set("isrefresh", true)
                                    photos!!.title = title
                                    tv_title.text = title
                                }
                            })
                    }
                }
            }
        }
    }


    /**
     * Saves the record with state complate_update_images. When status reports that state, the
     * refresh flag is set, the progress dialog closes and the selection list redraws.
     */
    private fun updateImagesAction(fileDaoBean: FileDaoBean) {
        mViewModel.updateFile(fileDaoBean, "complate_update_images")
        mViewModel.status.observe(
            this,
            Observer {
                if (it.equals("complate_update_images")) {
                    AllMmkvUtil.set("isrefresh", true)
                    if (GXProgressDialog != null) {
                        GXProgressDialog?.dismiss()
                    }
                    adapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Applies results from the camera (600 with 601) and the preview editor (1008 with 1009) by
     * changing photos.paths and saving a copy through updateDaoImage. Any exception here, such as
     * a missing photos extra hitting !!, is caught and dropped, so that result changes nothing
     * further.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601) {
                if (data != null) {
                    val photo = data.getParcelableExtra<Photo>("photos")!!
                    // Camera pages are appended after the existing ones, and the grid is refreshed
                    // in place.
                    photos!!.paths!!.addAll((photo.paths!!))
                    mAdapter.notifyDataSetChanged()
                    if (photos != null) {
                        showProgressDialog()
                        // paths1 is a copy of photos.paths built index by index, and that copy is
                        // what updateDaoImage serializes.
                        val paths1 = ArrayList<String>()
                        for (i in photos!!.paths!!.indices) {
                            paths1.add(photos!!.paths!!.get(i))
                        }
                        updateDaoImage(paths1)
                        // Only exactly 20 hides the add button, e.g. 18 pages plus 2 new ones.
                        if (paths1.size == 20) {
                            tv_add.visibility = View.GONE
                        }
                    }
                }
            }
            if (requestCode == 1008 && resultCode == 1009) {
                if (data != null) {
                    val photo = data.getParcelableExtra<Photo>("photos")!!
                    // The editor's list replaces the old pages entirely, so pages it no longer
                    // returns are dropped.
                    photos!!.paths = ArrayList()
                    photos!!.paths!!.addAll((photo.paths!!))
                    mAdapter.setNewInstance(photos!!.paths)

                    if (photos != null) {
                        showProgressDialog()
                        val paths1 = ArrayList<String>()
                        for (i in photos!!.paths!!.indices) {
                            paths1.add(photos!!.paths!!.get(i))
                        }
                        updateDaoImage(paths1)
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
