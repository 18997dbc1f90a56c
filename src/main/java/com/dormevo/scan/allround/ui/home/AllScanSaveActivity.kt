/*
 * Shows a finished multi-page scan (a Photo with a title and page image paths) and lets the user
 * rename it, pick where to file it, copy its pages into the gallery, share the images or a PDF
 * built from them, and save it as a record. Saving starts in the destination dialog's callback,
 * which fills datas, level, positon, childPositon and childDatasAll. toComplate then builds a
 * FileDaoBean whose images field is a JSON array of the page paths. It either inserts that record
 * at top level, or writes it into a parent record's fileDaoBeans JSON and updates the parent.
 * toNext observes the view model's status or id LiveData, and once isComplate is set it dismisses
 * the shared progress dialog, sets the "isrefresh" flag, opens the completion screen unless
 * contentType is 5, and finishes.
 */
package com.dormevo.scan.allround.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.dormevo.scan.allround.dialog.AllFileButtomDialog
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ext.copySdcardFile
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.ui.zmscan.AllShareFileScan
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * Request code used when the app's system settings page is opened after storage access is refused.
 */
private const val Permission_Storage = 799
class AllScanSaveActivity : BaseAllVMActivity<ZMCameraViewModel>() {
    /**
     * The scan being saved, read from the "photos" extra in initView. Most actions dereference its
     * paths with !!, so they need initView to have found it with at least one path.
     */
    private var photos: Photo? = null
    /**
     * Top-level records handed over by the destination dialog. While it stays empty, toComplate
     * saves the scan at top level.
     */
    private var datas = mutableListOf<FileDaoBean>()
    /**
     * Folder entries of the chosen parent. The save callback fills it when level is 2, and
     * childPositon indexes into it.
     */
    private var childDatas = mutableListOf<FileDaoBean>()
    /**
     * Set from the destination dialog, replaced by the new row id after an insert, and passed to
     * the completion screen.
     */
    private var id = 0
    /**
     * The parent's children as supplied by the destination dialog. A level 1 save appends the new
     * record here and writes the whole list back into the parent.
     */
    private var childDatasAll: MutableList<FileDaoBean> = ArrayList()
    private var childTwoDatasAll: MutableList<FileDaoBean> = ArrayList()
    /**
     * childPositon indexes childDatas, positon indexes datas, and level picks which of the three
     * save branches in toComplate runs.
     */
    private var childPositon = 0
    private var positon = 0
    private var level = 0
    var GXFileButtomDialog : AllFileButtomDialog?= null
    private var commonTipDialog : AllCommonTipDialog?= null
    private var editContentDialog : AllEditContentDialog?= null
    /**
     * Copied into the saved record. A value of 5 makes the save finish without opening the
     * completion screen.
     */
    private var contentType = 0
    private var cardType :String ?= null
    private var dialogGX : AllProgressDialog?= null

    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Set at the end of toComplate. The observers in toNext navigate and finish only while this is
     * true.
     */
    private var isComplate = false
    private var isLoad =false
    /**
     * Only type 1 does anything on grant, and it saves to the album. Both denial branches show the
     * same dialog that leads to the settings page.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission(type: Int) {
        val permissionRequester = RxPermissions(this)
        // requestEachCombined emits one result for both storage permissions.
        permissionRequester.requestEachCombined(*storagePermissions)
            .subscribe{
                if (it.granted) {
                    if (type == 1){
                        saveAlbum()
                    }
                } else if (it.shouldShowRequestPermissionRationale) {
                    showWaringDialog()
                } else {
                    showWaringDialog()
                }
            }
    }

    /**
     * Builds a top-level record (level 0). The same creation time is stamped on the record and on
     * photos, so the completion screen receives a matching value. Progress rises once per page:
     * three pages report 1, 2 and 3 of 3.
     */
    private fun insertFile(){
        var fileDaoBean = FileDaoBean()
        fileDaoBean.isFolder = false
        fileDaoBean.title = photos!!.title
        fileDaoBean.creatTime = System.currentTimeMillis()
        photos!!.creatTime = fileDaoBean.creatTime!!
        photos!!.level = 0
        fileDaoBean.level = 0
        fileDaoBean.type = contentType
        fileDaoBean.cardType = cardType?:""
        var list = mutableListOf<String>()
        for (i in photos!!.paths!!.indices){
            list.add(photos!!.paths!![i])
            updateProgress(i+1)
        }
        fileDaoBean.images = Gson().toJson(list)
        insertFile(fileDaoBean)
    }
    /**
     * 保存相册
     */
    private fun saveAlbum(){
        if (photos != null){
            // Copies go into a folder named after the app under the root path returned by
            // AllFileUtils.
            var path = AllFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
            updateProgress(0)
            for (i in photos!!.paths!!.indices){
                updateProgress(i+1)
                if (!File(path).exists()) File(path).mkdirs()
                // Each copy is named by the current millisecond and its page position, so copies
                // made within one millisecond stay apart.
                val f = File(path,System.currentTimeMillis().toString() + "_" + i + ".png")
                // The page is copied to the new file first, and only then registered with
                // MediaStore and announced with a media-scan broadcast, so gallery apps list the
                // copy.
                copySdcardFile(photos!!.paths!![i],f.absolutePath)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA,f.absolutePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                this.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                this.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + f.absolutePath)
                    )
                )
            }
            AllToastUtils.showShort("保存成功")
        }
    }
    /**
     * Back presses go through the confirmation dialog, and the activity finishes only when the
     * user confirms.
     */
    override fun onBackPressed() {
        showBackTip()
    }
    /**
     * 返回弹窗
     */
    private fun showBackTip(){
        // The dialog is created once and reused, and its confirm listener is attached again on
        // every call.
        if (commonTipDialog == null){
            commonTipDialog = AllCommonTipDialog(this@AllScanSaveActivity, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog!!.setConfirmListen(object : AllCommonTipDialog.OnClickListen{
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.setContentText("返回将放弃已拍摄页面，确认返回吗？")
    }
    private fun showView() {
        toComplate()
    }
    private var permissionDialogPermissionsTipDialog : AllPermissionsTipDialog ?= null
    /**
     * The dialog is built once. Its sure() action opens this app's details page in system
     * settings, where storage access can be granted by hand.
     */
    private fun showWaringDialog() {
        if (permissionDialogPermissionsTipDialog == null) {
            permissionDialogPermissionsTipDialog = AllPermissionsTipDialog(this)
        }
        permissionDialogPermissionsTipDialog!!.setOnSelectButtonListener(object :
            AllPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                permissionDialogPermissionsTipDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(intent, Permission_Storage)
            }
        })
        permissionDialogPermissionsTipDialog!!.show()
    }

    /**
     * Shows the progress dialog, then saves according to level. It runs only from the complete
     * button.
     */
    private fun toComplate() {
        if (dialogGX == null) dialogGX = AllProgressDialog(this)
        dialogGX!!.showDialog(this@AllScanSaveActivity.supportFragmentManager)
        updateProgress(0)
        // An empty datas means no destination was picked, which is handled like level 0.
        if (datas.size > 0){
            if (level == 0) {//一级目录下插入图片
                insertFile()
            }else if (level == 1){//二级目录下插入图片
                // Level 1: the new record joins the parent's child list, the parent's fileDaoBeans
                // becomes that list as JSON, and the parent is updated. A parent with two children
                // ends up holding three.
                var fileDaoBean = FileDaoBean()
                fileDaoBean.isFolder = false
                fileDaoBean.title = photos!!.title
                fileDaoBean.creatTime = System.currentTimeMillis()
                photos!!.creatTime = fileDaoBean.creatTime!!
                fileDaoBean.level = 1
                photos!!.level = 1
                fileDaoBean.type = contentType
                fileDaoBean.cardType = cardType?:""
                var list = mutableListOf<String>()
                for (i in photos!!.paths!!.indices){
                    list.add(photos!!.paths!![i])
                    updateProgress(i+1)
                }
                fileDaoBean.images = Gson().toJson(list)
                childDatas.add(fileDaoBean)
                if (childDatasAll != null){childDatasAll.add(fileDaoBean) }
                datas[positon].fileDaoBeans = Gson().toJson(if (childDatasAll != null) childDatasAll else childDatas)
                updateFile(datas[positon])

            }else if (level == 2){//目录文件下插入图片
                // Level 2: the record goes inside the folder entry childDatas[childPositon], one
                // level below the top-level parent.
                var fileDaoBean = FileDaoBean()
                fileDaoBean.isFolder = false
                fileDaoBean.title = photos!!.title
                fileDaoBean.creatTime = System.currentTimeMillis()
                photos!!.creatTime = fileDaoBean.creatTime!!
                fileDaoBean.level = 2
                photos!!.level = 2
                fileDaoBean.type = contentType
                fileDaoBean.cardType = cardType?:""
                var list = mutableListOf<String>()
                for (i in photos!!.paths!!.indices){
                    list.add(photos!!.paths!![i])
                    updateProgress(i+1)
                }
                fileDaoBean.images = Gson().toJson(list)
                val listType = object : TypeToken<List<FileDaoBean>>() {}.type
                var listData = mutableListOf<FileDaoBean>()
                // An empty or null folder list starts a new list, so the first record in a folder
                // yields a one-element JSON array.
                if (!childDatas[childPositon].fileDaoBeans.isNullOrEmpty()){
                    listData = Gson().fromJson(childDatas[childPositon].fileDaoBeans,listType)
                }
                listData.add(fileDaoBean)
                childDatas[childPositon].fileDaoBeans = Gson().toJson(listData)
                //父目录下的子文件变化时重新赋值
                if(childDatasAll != null){
                    for (i in 0 until childDatasAll.size){
                        if (!childDatasAll[i].isFolder) childDatas.add(childDatasAll[i])
                    }
                }
                datas[positon].fileDaoBeans = Gson().toJson(childDatas)
                updateFile(datas[positon])
            }
        }else{
            insertFile()
        }
        // Flagged after the branch has run, ahead of any later observer callback that checks it.
        isComplate = true
    }
    /**
     * The "save_id_insert" tag is passed both to the view model and to toNext, which uses it to
     * pick which observer reacts.
     */
    private fun insertFile(fileDaoBean: FileDaoBean){
        getMViewModel().insertFile(fileDaoBean, "save_id_insert")
        toNext("save_id_insert")
    }
    /**
     * Uses the "save_update" tag, so only the status observer in toNext acts on it.
     */
    private fun updateFile(fileDaoBean: FileDaoBean){
        getMViewModel().updateFile(fileDaoBean, "save_update")
        toNext("save_update")
    }
    /**
     * Registers both observers on every call, but only the one matching event acts. Status answers
     * updates, and id answers inserts and carries the new row id.
     */
    private fun toNext(event: String) {
        getMViewModel().status.observe(this, object :Observer<String>{
            override fun onChanged(it: String) {
                // An update reports no new id, so the id field keeps the value chosen in the
                // destination dialog.
                if (event == "save_update"){
                    AllMmkvUtil.set("isrefresh",true)
                    dialogGX?.dismiss()
                    if (isComplate){
                        if (contentType!=5){
                            startActivity(
                                Intent(
                                    this@AllScanSaveActivity,
                                    AllComplateActivity::class.java
                                ).putExtra("id", id).putExtra("photos",photos)
                            )
                        }
                        finish()
                    }
                }
            }
        })
        getMViewModel().id.observe(this, object :Observer<Long>{
            override fun onChanged(it: Long) {
                if (event == "save_id_insert"){
                    // The Long row id is narrowed to Int before it is passed on as the "id" extra.
                    id = it.toInt()
                    AllMmkvUtil.set("isrefresh",true)
                    dialogGX?.dismiss()
                    if (isComplate){
                        if (contentType!=5){
                            startActivity(
                                Intent(
                                    this@AllScanSaveActivity,
                                    AllComplateActivity::class.java
                                ).putExtra("id", id).putExtra("photos",photos)
                            )
                        }
                        finish()
                    }
                }
            }
        })
    }
    /**
     * Posts to the UI thread and updates only while the progress dialog is showing. The total is
     * always the page count.
     */
    private fun updateProgress(progress: Int) {
        runOnUiThread {
            if (dialogGX != null && dialogGX!!.getDialog() != null && dialogGX!!.getDialog()!!.isShowing) {
                dialogGX!!.updateProgress(progress,photos!!.paths!!.size)
            }
        }
    }

    override fun startObserve() {
    }

    override fun initVM(): ZMCameraViewModel = getViewModel()
    override fun initData() {

    }

    override fun setLayoutId(): Int = R.layout.duod_activity_scan_save

    /**
     * Pads the top bar for the status bar, then reads the extras. The first page is shown as a
     * thumbnail next to the page count.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val top = findViewById<RelativeLayout>(R.id.rl_top)
        AllStatusBarUtil.setPaddingSmart(this, top)
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        if (intent != null) {
            photos = intent.getParcelableExtra<Photo>("photos")
            contentType = intent.getIntExtra("contentType",0)
            cardType = intent.getStringExtra("cardType")
            if (photos != null) {
                findViewById<TextView>(R.id.tv_title).text = photos!!.title
                Glide.with(this).load(photos!!.paths!![0])
                    .into(findViewById(R.id.iv_photo))
                findViewById<TextView>(R.id.tv_photo_number).text = photos!!.paths!!.size.toString() + ""
            }
        }
        // The rename dialog is created once with the title at that moment. Empty input leaves both
        // the label and photos unchanged.
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            if (editContentDialog == null){
                editContentDialog = AllEditContentDialog(this@AllScanSaveActivity, "重命名", "重命名",photos!!.title)
            }
            editContentDialog!!.setConfirmListen(object : AllEditContentDialog.OnClickListen{
                override fun onClickConfrim(content: String) {
                    if (content.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_title).text = content
                        if (photos != null){
                            photos!!.title = content
                        }
                    }
                }
            })
            editContentDialog!!.show()
        }
        findViewById<TextView>(R.id.tv_save_index).setOnClickListener {
            // A new destination dialog is created on every tap. Its callback only stores the
            // choice, and nothing is saved until the complete button is pressed.
            GXFileButtomDialog = AllFileButtomDialog(this@AllScanSaveActivity,getMViewModel())
            GXFileButtomDialog!!.showNow(this@AllScanSaveActivity.supportFragmentManager,"fileButtomDialog")
            GXFileButtomDialog!!.setOnSelectSaveListener(object: AllFileButtomDialog.OnSelectSaveListener{
                override fun save(
                    mid: Int,
                    mdatas: MutableList<FileDaoBean>,
                    mlevel: Int,
                    mpositon: Int,
                    mchildPositon: Int,
                    mchildDatasAll: MutableList<FileDaoBean>,
                    mchildTwoDatasAll: MutableList<FileDaoBean>
                ) {
                    id = mid
                    datas = mdatas
                    level = mlevel
                    positon = mpositon
                    childPositon = mchildPositon
                    childDatasAll = mchildDatasAll
                    childTwoDatasAll = mchildTwoDatasAll
                    // Level 0 shows a fixed home label and level 1 shows the parent's title. Any
                    // other level decodes the parent's children, keeps only the folders and shows
                    // the title at childPositon. For example, [folder A, file, folder B] with
                    // childPositon 1 shows B.
                    if (mlevel == 0){
                        findViewById<TextView>(R.id.tv_save_index).text = "文档首页"
                    }else if (mlevel == 1){
                        findViewById<TextView>(R.id.tv_save_index).text = datas[mpositon].title.toString()
                    }else{
                        if (!mdatas[mpositon].fileDaoBeans.isNullOrEmpty()){
                            childDatas.clear()
                            val listType = object : TypeToken<List<FileDaoBean>>() {}.type
                            val listData = Gson().fromJson<MutableList<FileDaoBean>>(mdatas[mpositon].fileDaoBeans,listType)
                            if (listData.size > 0){
                                for (i in 0 until listData.size){
                                    if (listData[i].isFolder) childDatas.add(listData[i])
                                }
                            }
                            findViewById<TextView>(R.id.tv_save_index).text = childDatas[childPositon].title.toString()
                        }
                    }
                }
            })
        }
        val tv_save_album = findViewById<TextView>(R.id.tv_save_album)
        // Taps on the album button go through AllRxUtils.doubleClick before the storage check
        // runs.
        AllRxUtils.doubleClick(tv_save_album,object : AllRxUtils.OnEvent{
            override fun onEventClick() {
                checkAndRequestStoragePermission(1)
            }
        })
        val tv_share_photo = findViewById<TextView>(R.id.tv_share_photo)
        AllRxUtils.doubleClick(tv_share_photo,object : AllRxUtils.OnEvent{
            override fun onEventClick() {
                if (photos != null){
                    // A single page is shared as one file, and several pages are shared together
                    // as a list.
                    if (photos!!.paths!!.size == 1){
                        AllShareFileScan.openFileByApp(this@AllScanSaveActivity,File(photos!!.paths!![0]))
                    }else{
                        var files = mutableListOf<File>()
                        for (i in photos!!.paths!!.indices){
                            files.add(File(photos!!.paths!![i]))
                        }
                        AllShareFileScan.openFileByApp(this@AllScanSaveActivity,files)
                    }
                }
            }
        })
        val tv_share_pdf = findViewById<TextView>(R.id.tv_share_pdf)
        AllRxUtils.doubleClick(tv_share_pdf,object : AllRxUtils.OnEvent{
            override fun onEventClick() {
                if (photos != null){
                    // Builds the PDF in the same app folder as the album copies, named by the
                    // current millisecond.
                    var path = AllFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
                    File(path).mkdirs()
                    val f = File(path + "/" + System.currentTimeMillis() + ".pdf")
                    if (dialogGX == null) dialogGX = AllProgressDialog(this@AllScanSaveActivity)
                    dialogGX!!.showDialog(this@AllScanSaveActivity.supportFragmentManager)
                    updateProgress(0)
                    // number of pages already written to the pdf
                    var count = 0
                    for (i in photos!!.paths!!.indices){
                        count++
                        updateProgress(i+1)
                        // Each page is appended to the same PDF file in order, so page i of the
                        // scan becomes page i of the document.
                        AllShareFileScan.imageToPDF(photos!!.paths!![i],f.absolutePath)
                    }
                    // The dialog is dismissed once every page has been written. The PDF opens only
                    // if the file actually exists.
                    if (count == photos!!.paths!!.size){
                        dialogGX?.dismiss()
                        if (f.exists()) AllShareFileScan.openPdfByApp(this@AllScanSaveActivity,f)
                    }
                }
            }
        })
        val tv_complate = findViewById<TextView>(R.id.tv_complate)
        AllRxUtils.doubleClick(tv_complate,object : AllRxUtils.OnEvent{
            @SuppressLint("SuspiciousIndentation")
            override fun onEventClick() {
               // Saving starts only while isLoad is false.
               if (!isLoad) showView()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
