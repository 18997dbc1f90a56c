/*
 * Runs a CameraX capture screen whose mode comes from launch extras (contentType, isagin,
 * isSelectorqNumber, cardType). It binds preview, capture and analysis to the back camera and
 * saves each shot to a file whose path is added to photos. The selection flags on rb_take_single
 * and rb_take_more decide what happens next: in single mode a shot goes straight to toPreview, and
 * in multi mode shots pile up until there are numberTip of them. When isagin is nonzero the
 * collected paths go back to the caller as result 601; otherwise a preview screen opens and its
 * result code decides whether to open the save screen or finish. Card mode (contentType 1) loads
 * card types from the view model, and confirmation dialogs stand in front of any action that would
 * throw away what is already in photos.
 */
package com.dormevo.scan.allround.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllCardTypeAdapter
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.ui.home.AllScanSaveActivity
import com.dormevo.scan.allround.ui.zmscan.AllFileUtilSup
import com.dormevo.scan.allround.util.All2DateUtils
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.duod_activity_camera_new.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

/**
 * Gets its ZMCameraViewModel through initVM and its layout through setLayoutId; setup runs in
 * initView and LiveData wiring runs in startObserve.
 */
class AllCameraNewActivity : BaseAllVMActivity<ZMCameraViewModel>() {

    private var cardTipDialog: AllCommonTipDialog? = null
    private var permissionDialog: AllPermissionsTipDialog? = null
    var cardType: String? = null
    /**
     * Cap on the number of shots in multi mode, which takePhoto compares with photos.size. It
     * starts at 20, is set to 2 for the two-sided card types in addcardMarket, and is replaced by
     * isSelectorqNumber whenever isagin is nonzero.
     */
    internal var numberTip: Int = 20
    /**
     * Stays -1 until camera_view is attached to a display, which initCameta records in a post.
     * displayListener reacts only to changes on this id.
     */
    private var displayId: Int = -1
    var imageCapture: ImageCapture? = null
    /**
     * Launch flag read from the intent. With 0, results flow on to the preview screen. Any other
     * value makes the activity hand photos back to its caller with result 601 and use
     * isSelectorqNumber as the cap. A value of 1 also hides the single/multi switch and forces
     * single mode.
     */
    private var isagin: Int = 0
    private var isLoad: Boolean = false
    /**
     * Shot count supplied by the caller when isagin is nonzero; it is also forwarded to the album
     * screen.
     */
    private var isSelectorqNumber = 0
    private var lastTabPosition = 0
    private var commonTipDialog: AllCommonTipDialog? = null
    /**
     * Absolute paths of the shots, in capture order. Each save builds a new list with photos +
     * path, and aginOld resets it to empty. When it is not empty, showCommonTipDialog asks for
     * confirmation before anything is discarded.
     */
    var photos: List<String> = ArrayList()
    private var isResume = false
    /**
     * Set in onPause only when a camera provider exists, so onResume rebinds the camera only after
     * a pause that actually unbound it.
     */
    private var isPauese = false


    private val mAdapter: AllCardTypeAdapter by lazy {
        AllCardTypeAdapter(this)
    }

    /**
     * Applies the shot cap and guide image for a card type string. A string that matches no branch
     * leaves the previous cap and image as they were. The isagin override runs last, so a caller's
     * count wins: "身份证" with isagin 1 and isSelectorqNumber 1 ends with numberTip 1, not 2.
     */
    private fun addcardMarket(cardType: String) {
        when (cardType) {
            "身份证" -> {
                numberTip = 2
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_card_id_back)
            }

            "护照" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_huhzao_one)
            }

            "卡证" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_hukou_three)
            }

            "卡证(双拼)" -> {
                numberTip = 2
                // This is the only branch that shows the tv_number counter.
                tv_number.visibility = View.VISIBLE
                iv_market.setImageResource(R.mipmap.ic_hukou_three)
            }

            "户口本" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_hukou_three)
            }

            "户口本(双拼)" -> {
                numberTip = 2
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_hukou_one)
            }

            "银行卡" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_bank_market)
            }

            "驾驶证" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_jiashi_one)
            }

            "行驶证" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_jiashi_one)
            }
        }

        // A caller launch with isagin 1 always shoots single, so the toggle is hidden and the
        // flags are forced to single.
        if (isagin == 1) {
            rg_single_more.visibility = View.GONE
            rb_take_single.isSelected = true
            rb_take_more.isSelected = false
        }

        if (isagin != 0) {
            numberTip = isSelectorqNumber
        }
    }


    /**
     * initCameta must run first, because it reads contentType and isagin from the intent, and the
     * view model call and every click handler below depend on them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        AllMmkvUtil.set("isFirstHome", true)

        AllStatusBarUtil.setPaddingSmart(this, ly_top_title)

        initCameta()

        // The view model's functions LiveData then calls showFunciton through startObserve.
        mViewModel.getFuncationData(isagin, contentType)

        iv_back.setOnClickListener {
            showCommonTipDialog(4)
        }

        // The selected flag records whether the grid is visible; a click while selected hides the
        // grid, and the flag is flipped after the images are swapped.
        iv_cameta_gril.isSelected = false

        iv_cameta_gril.setOnClickListener {
            if (iv_cameta_gril.isSelected) {
                iv_cameta_gril.setImageResource(R.mipmap.ic_camera_gril_close)
                gridview.visibility = View.GONE
            } else {
                iv_cameta_gril.setImageResource(R.mipmap.ic_camera_grid)
                gridview.visibility = View.VISIBLE
            }

            iv_cameta_gril.isSelected = !iv_cameta_gril.isSelected
        }

        iv_cameta_light.setOnClickListener {
            // Switches only between OFF and ON. The value is pushed to the bound ImageCapture and
            // is also kept for the builder the next time startCamera runs.
            if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_OFF
            } else {
                flashMode = ImageCapture.FLASH_MODE_ON
            }
            imageCapture?.flashMode = flashMode
        }

        // The single and multi switches go through the dialog so that shots already taken are
        // confirmed before they are cleared.
        rb_take_single.setOnClickListener {
            showCommonTipDialog(1)
        }

        rb_take_more.setOnClickListener {
            showCommonTipDialog(2)
        }

        AllRxUtils.doubleClick(album_button, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestStoragePermission()
            }
        })

        // album_button_one is the album entry that showCardMarket makes visible in card mode.
        // Unlike album_button it does not request storage permission first, and it also passes
        // cardType. Request code 700 is handled in onActivityResult.
        AllRxUtils.doubleClick(album_button_one, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(
                    Intent(
                        this@AllCameraNewActivity, AllPhotoAlbumActivity::class.java
                    )
                        .putExtra("isagin", isagin)
                        .putExtra("cardType", cardType)
                        .putExtra("contentType", contentType)
                        .putExtra("isSelectorqNumber", isSelectorqNumber), 700
                )
            }
        })


        AllRxUtils.doubleClick(tv_more_next, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                toPreview()
            }
        })

        AllRxUtils.doubleClick(tv_card_back, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                showCommonTipDialog(3)
            }
        })

        // A shot is taken only if CAMERA is granted right now. Otherwise the permission is
        // requested, and a grant starts the camera; the user then has to tap again to capture.
        AllRxUtils.doubleClick(take_photo_button, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                // 拍照逻辑
                if (ContextCompat.checkSelfPermission(
                        this@AllCameraNewActivity, Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    takePhoto()
                } else {
                    checkAndRequestPermission()
                }
            }
        })

        // A card tile only reacts in the normal flow (isagin 0). aginOld clears earlier shots and,
        // in card mode, applies the guide for the new cardType but hides ly_camera. The next two
        // lines therefore show it again.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_card_bg -> {
                    if (isagin == 0) {
                        mAdapter.updateItem(position)
                        cardType = mAdapter.data[position].type!!
                        aginOld(false)
                        ly_camera.visibility = View.VISIBLE
                        tv_card_back.visibility = View.VISIBLE
                    }
                }
            }
        }

    }


    /**
     * Created in initCameta and shut down in onDestroy. It runs the analyzer and the image-saved
     * callbacks, which is why UI work in those callbacks hops back to the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService

    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun getCameraPermissions(): Array<String> {
        return cameraPermissions
    }

    fun getStoragePermissions(): Array<String> {
        return storagePermissions
    }

    fun getNumberTip(): Int {
        return numberTip
    }

    fun setNumberTip(numberTip: Int) {
        this.numberTip = numberTip
    }


    /**
     * requestEach emits one result per permission; with only CAMERA listed, one result arrives. A
     * grant starts the camera, and both refusal paths show the dialog that leads to app settings.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        RxPermissions(this).requestEach(*cameraPermissions).subscribe { permission ->
            if (permission.granted) {
                startCamera()
            } else if (permission.shouldShowRequestPermissionRationale) {
                showWaringDialog()
            } else {
                showWaringDialog()
            }
        }
    }


    /**
     * requestEachCombined emits a single result for both storage permissions, and it counts as
     * granted only when both are granted. Only then does the album open with request code 700.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission() {
        RxPermissions(this).requestEachCombined(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                startActivityForResult(
                    Intent(
                        this@AllCameraNewActivity, AllPhotoAlbumActivity::class.java
                    )
                        .putExtra("isagin", isagin)
                        .putExtra("isSelectorqNumber", isSelectorqNumber)
                        .putExtra("contentType", contentType), 700
                )
            } else if (permission.shouldShowRequestPermissionRationale) {
                showWaringDialog()
            } else {
                showWaringDialog()
            }
        }
    }

    /**
     * The camera is rebound only after a pause that unbound it, and only if CAMERA is still
     * granted, for example after returning from the settings screen.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        if (isPauese) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCamera()
            }
            isPauese = false
        }
    }

    override fun onStop() {
        super.onStop()
        isResume = false
    }

    override fun startObserve() {
        mViewModel.apply {
            // The functions payload is ignored; the layout is rebuilt from the current
            // contentType.
            functions.observe(this@AllCameraNewActivity) { showFunciton(contentType) }

            cardTypes.observe(this@AllCameraNewActivity) { list ->
                if (null != list) {
                    // The adapter is attached here rather than in initView, so the list stays
                    // empty until card types arrive, which showFunciton requests in card mode.
                    ry_child_function.adapter = mAdapter
                    mAdapter.setNewInstance(list.toMutableList())
                    if (isagin == 0) {
                        // In the normal flow the first card type becomes cardType through the tip
                        // dialog, and the dialog's confirm button reveals the camera.
                        showTakeCardTipDialog(mAdapter.data[0].type!!)
                    } else {
                        if (cardType != null) {
                            // Maps a type name passed in by the caller to the adapter position to
                            // highlight; for example "护照" gives 4. These positions are fixed here,
                            // so they match only if cardTypes delivers the types in this order. A
                            // name not listed leaves index at 0.
                            var index = 0
                            when (cardType) {
                                "卡证(双拼)" -> {
                                    index = 8
                                }

                                "卡证" -> {
                                    index = 7
                                }

                                "行驶证" -> {
                                    index = 6
                                }

                                "驾驶证" -> {
                                    index = 5
                                }

                                "护照" -> {
                                    index = 4
                                }

                                "户口本" -> {
                                    index = 2
                                }

                                "身份证" -> {
                                    index = 1
                                }

                                "银行卡" -> {
                                    index = 0
                                }

                                "户口本(双拼)" -> {
                                    index = 3
                                }
                            }
                            mAdapter.updateItem(index)
                            // Passing false makes the back button INVISIBLE instead of VISIBLE on
                            // a caller launch.
                            showCardMarket(cardType!!, false)
                        }
                    }
                }
            }
        }
    }


    @SuppressLint("MissingInflatedId")
    fun getTabView(text: String): View {
        val v: View =
            LayoutInflater.from(this).inflate(R.layout.duod_layout_custom_tab, null)
        val tv = v.findViewById<TextView>(R.id.tv_tab_name)
        tabNames.add(tv)
        tv.text = text
        return v
    }

    var tabNames: MutableList<TextView> = ArrayList()


    fun addTab(tab: String) {
        getTabView(tab)
    }

    /**
     * Scan mode from the intent. showFunciton has its own branches for 0, 1 and 2 and one shared
     * branch for every other value, and toPreview picks a title from it.
     */
    var contentType = 0

    /**
     * Branches on the contentType field, not on index, so callers assign contentType before
     * calling, as showCommonTipDialog does.
     */
    private fun showFunciton(index: Int) {
        if (contentType == 0) {
            //文档扫描
            iv_cameta_light.visibility = View.VISIBLE
            iv_cameta_gril.visibility = View.VISIBLE
            fy_more.visibility = View.INVISIBLE
            ly_camera.visibility = View.VISIBLE
            ry_child_function.visibility = View.GONE
            tv_card_back.visibility = View.GONE
            album_button.visibility = View.VISIBLE
            album_button_one.visibility = View.GONE
            layout_card_market.visibility = View.GONE
            ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))

            // Document mode outside a caller launch allows multi shooting up to 20. With isagin 1
            // it forces single mode, and with any other nonzero isagin it keeps the switch but
            // uses the caller's count.
            if (isagin == 0) {
                numberTip = 20
                rg_single_more.visibility = View.VISIBLE
            } else {
                numberTip = isSelectorqNumber
                if (isagin == 1) {
                    rg_single_more.visibility = View.GONE
                    rb_take_single.isSelected = true
                    rb_take_more.isSelected = false
                } else {
                    rg_single_more.visibility = View.VISIBLE
                }
            }
        } else if (contentType == 1) {//证件扫描
            iv_cameta_light.visibility = View.VISIBLE
            iv_cameta_gril.visibility = View.VISIBLE
            fy_more.visibility = View.INVISIBLE
            ry_child_function.visibility = View.VISIBLE
            ly_camera.visibility = View.GONE
            tv_card_back.visibility = View.GONE
            album_button.visibility = View.VISIBLE
            album_button_one.visibility = View.GONE
            layout_card_market.visibility = View.VISIBLE
            ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_f5f5f5))
            // Card mode keeps the camera hidden until a type is chosen. The types arrive
            // asynchronously through the cardTypes observer.
            mViewModel.getCardType()
        } else if (contentType == 2) {
            //文字识别
            iv_cameta_light.visibility = View.VISIBLE
            iv_cameta_gril.visibility = View.VISIBLE
            fy_more.visibility = View.INVISIBLE
            ly_camera.visibility = View.VISIBLE
            ry_child_function.visibility = View.GONE
            tv_card_back.visibility = View.GONE
            album_button.visibility = View.VISIBLE
            album_button_one.visibility = View.GONE
            layout_card_market.visibility = View.GONE
            ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
            // In text mode every isagin other than 1, including 2, resets the cap to 20 and shows
            // the switch.
            if (isagin != 1) {
                numberTip = 20
                rg_single_more.visibility = View.VISIBLE
            } else {
                numberTip = isSelectorqNumber
                rg_single_more.visibility = View.GONE
                rb_take_single.isSelected = true
                rb_take_more.isSelected = false
            }
        } else {
            iv_cameta_light.visibility = View.VISIBLE
            iv_cameta_gril.visibility = View.VISIBLE
            fy_more.visibility = View.INVISIBLE
            ly_camera.visibility = View.VISIBLE
            ry_child_function.visibility = View.GONE
            tv_card_back.visibility = View.GONE
            album_button.visibility = View.VISIBLE
            album_button_one.visibility = View.GONE
            layout_card_market.visibility = View.GONE
            ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
            // Every other mode hides the switch in both branches; only the cap and the selection
            // flags differ.
            if (isagin != 1) {
                numberTip = 20
                rg_single_more.visibility = View.GONE
            } else {
                numberTip = isSelectorqNumber
                rg_single_more.visibility = View.GONE
                rb_take_single.isSelected = true
                rb_take_more.isSelected = false
            }
        }
    }

    /**
     * Reads the launch extras, defaulting every int to 0, prepares the executor and display
     * tracking, and starts the camera only if permission is already granted. It ends with single
     * mode selected, except in card mode, where a later showCardMarket selects multi.
     */
    private fun initCameta() {
        rb_take_single.isSelected = true
        rb_take_more.isSelected = false

        val intent = intent
        if (null != intent) {
            contentType = intent.getIntExtra("contentType", 0)
            isagin = intent.getIntExtra("isagin", 0)
            isSelectorqNumber = intent.getIntExtra("isSelectorqNumber", 0)

            if (isagin != 0) {
                // cardType is taken from the intent only for caller launches; in the normal flow
                // it is set when a card is chosen.
                cardType = intent.getStringExtra("cardType")
            }

            lastTabPosition = contentType
        }

        // Must exist before startCamera, which hands it to the image analyzer.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)

        flashMode = ImageCapture.FLASH_MODE_OFF

        // camera_view has no display until it is laid out, so the id is read in a post that runs
        // after layout.
        camera_view.post {
            displayId = camera_view.display.displayId
        }

        if (isagin != 0) {
            numberTip = isSelectorqNumber
        }

        if (contentType == 0) {
            rg_single_more.visibility = View.VISIBLE
        }
        // Without permission the camera stays unbound until the capture tap grants it or onResume
        // runs after a pause.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }

    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }


    /**
     * We need a display listener for orientation changes that do not trigger a configuration
     * change, for example if we choose to override config change in manifest or for 180-degree
     * orientation changes.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Updates the capture rotation only for the display camera_view is on. This keeps saved
        // images oriented for 180-degree turns that do not recreate the activity; a view without a
        // display is skipped.
        override fun onDisplayChanged(displayId: Int) = camera_view?.let { view ->
            if (displayId == this@AllCameraNewActivity.displayId && view.display != null) {
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    private val orientationEventListener by lazy {
        // Enabled in onStart and disabled in onDestroy; its callback does nothing.
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
            }
        }
    }


    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Holds the current flash setting; the flash toggle writes it and startCamera reads it when
     * building ImageCapture.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, _ -> }
    private var preview: Preview? = null

    /**
     * Works asynchronously: the provider future completes on the main executor, and only then are
     * the use cases built and bound. All use cases are rebuilt on every call, and unbindAll runs
     * first, so calls from initCameta, a permission grant and onResume do not stack bindings. A
     * provider that fails to load shows a toast and binds nothing.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            // Falls back to rotation 0 when the view is not attached yet; displayListener corrects
            // the capture rotation later.
            val rotation =
                if (camera_view.display != null) camera_view.display.rotation else 0
            val cameraProvider = checkNotNull(cameraProvider) { "Camera initialization failed." }
            preview = Preview.Builder().setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920)).build()
            imageCapture =
                ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(flashMode).setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()
            val imageAnalysis =
                ImageAnalysis.Builder().setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920)).build()
            // Each frame is closed right away, because ImageAnalysis delivers no new frame until
            // the previous image is closed.
            imageAnalysis.setAnalyzer(cameraExecutor) { image -> image.close() }
            cameraProvider.unbindAll()
            try {
                // A variable number of use-cases can be passed here - camera provides access to CameraControl & CameraInfo
                cameraProvider.bindToLifecycle(
                    this@AllCameraNewActivity,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageCapture,
                    imageAnalysis
                )
                // The surface provider is attached after binding; if binding throws, only a log
                // entry is written and the preview stays blank.
                preview?.setSurfaceProvider(camera_view.surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Unbinding here releases the camera while the activity is in the background, and isPauese
     * tells onResume to rebind.
     */
    override fun onPause() {
        super.onPause()

        if (cameraProvider != null) {
            isPauese = true
            cameraProvider!!.unbindAll()
        }
    }

    /**
     * Back goes through type 4, which finishes the activity, after confirmation if shots exist.
     */
    override fun onBackPressed() {
        showCommonTipDialog(4)
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        // The cap applies only in multi mode. For example, with numberTip 2 and two paths in
        // photos, a tap hides the switch and shows a toast instead of shooting. In single mode
        // each shot leaves for preview, so photos holds at most one new shot.
        if (rb_take_more.isSelected && photos.size == numberTip) {
            rg_single_more.visibility = View.GONE
            AllToastUtils.showShort("最多支持拍摄${numberTip}张")
        } else {
            takePicture()
        }
    }

    /**
     * Throws if the camera was never bound, because imageCapture is then still null.
     */
    private fun takePicture() {
        val imageCapture =
            checkNotNull(imageCapture) { "Camera initialization failed." }

        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }

        val saveFile: File = AllFileUtilSup.getSaveFile(this, "${System.currentTimeMillis()}.png")
        val outputFileOptions: ImageCapture.OutputFileOptions =
            ImageCapture.OutputFileOptions.Builder(saveFile).setMetadata(metadata).build()
        // The callback runs on cameraExecutor, so the photos list and the views are changed only
        // inside runOnUiThread.
        imageCapture.takePicture(
            outputFileOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        // The path is added only after the file is written, and the mode is
                        // checked at save time to decide between the multi counter and preview.
                        photos = photos + saveFile.absolutePath
                        if (rb_take_more.isSelected) {
                            fy_more.visibility = View.VISIBLE
                            showMorePhoto()
                        } else {
                            toPreview()
                        }
                    }
                }

                // A failed capture is logged only; photos and the UI stay as they were.
                override fun onError(exception: ImageCaptureException) {
                    Log.e("ComicCameraActivity", exception.message, exception)
                }
            }
        )
    }


    /**
     * 初始化拍照提示弹框
     */
    private fun showCommonTipDialog(type: Int, tabPosition: Int = 0) {
        if (!photos.isNullOrEmpty()) {
            if (null == commonTipDialog) {
                commonTipDialog = AllCommonTipDialog(
                    this@AllCameraNewActivity,
                    "提示",
                    "${if (type == 0) "切换将放弃已拍摄页面，确定切换吗？" else "返回将放弃已拍摄页面，确认返回吗？"}"
                )
            }
            commonTipDialog!!.setConfirmListen(object : AllCommonTipDialog.OnClickListen {
                override fun onClickConfrim() {
                    if (type == 4) {
                        this@AllCameraNewActivity.finish()
                    } else {
                        aginOld(false)
                        // When confirming, type 0 and card mode go through the when: type 3
                        // selects multi and hides the camera, while types 1 and 2 in card mode
                        // only clear the shots. Outside card mode the rest go to updateSingleType,
                        // so type 3 there selects multi, like type 2.
                        if (type == 0 || contentType == 1) {
                            when (type) {
                                0 -> {
                                    lastTabPosition = tabPosition
                                    contentType = tabPosition
                                    showFunciton(tabPosition)
                                }
                                3 -> {
                                    rb_take_more.isSelected = true
                                    ly_camera.visibility = View.GONE
                                }


                            }
                        } else {
                            updateSingleType(type)
                            AllToastUtils.showShort(if (type == 1) "启用单张拍摄" else "启用多张拍摄")
                        }
                    }
                }
            })
            commonTipDialog!!.setCancleListen { }
            commonTipDialog!!.show()
            commonTipDialog!!.setContentText(if (type == 0) "切换将放弃已拍摄页面，确定切换吗？" else "返回将放弃已拍摄页面，确认返回吗？")
        } else {
            // With nothing to lose the action runs directly, and types other than 0 to 3 finish
            // the activity.
            if (type == 1 || type == 2) {
                updateSingleType(type)
                AllToastUtils.showShort(if (type == 1) "启用单张拍摄" else "启用多张拍摄")
            } else if (type == 3) {
                aginOld(false)
                rb_take_more.isSelected = true
                ly_camera.visibility = View.GONE
            } else {
                if (type == 0) {
                    contentType = tabPosition
                    aginOld(false)
                    showFunciton(tabPosition)
                } else {
                    this@AllCameraNewActivity.finish()
                }
            }
        }
    }


    /**
     * Type 1 selects single, and any other value selects multi. The selected flags are what
     * takePhoto and onImageSaved read, and the colors only mirror them.
     */
    private fun updateSingleType(type: Int) {
        if (type == 1) {
            rb_take_single.isSelected = true
            rb_take_more.isSelected = false
            rb_take_single.setTextColor(resources.getColor(R.color.color333333))
            rb_take_single.setBackgroundResource(R.drawable.shape_fff_15)
            rb_take_more.setTextColor(resources.getColor(R.color.color_FFFFFF))
            rb_take_more.setBackgroundResource(R.color.transparent)
        } else {
            rb_take_more.isSelected = true
            rb_take_single.isSelected = false
            rb_take_more.setTextColor(resources.getColor(R.color.color333333))
            rb_take_more.setBackgroundResource(R.drawable.shape_fff_15)
            rb_take_single.setTextColor(resources.getColor(R.color.color_FFFFFF))
            rb_take_single.setBackgroundResource(R.color.transparent)
        }
    }

    /**
     * 显示权限提示弹框
     */
    private fun showWaringDialog() {
        if (permissionDialog == null) {
            permissionDialog = AllPermissionsTipDialog(this@AllCameraNewActivity)
        }
        permissionDialog!!.setOnSelectButtonListener(
            object : AllPermissionsTipDialog.OnSelectQuitListener {
                override fun sure() {
                    permissionDialog!!.dismiss()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", packageName, null)
                    intent.setData(uri)
                    startActivityForResult(intent, 799)
                }
            })
        permissionDialog!!.show()
    }

    /**
     * 单轮拍摄，卡证识别提示弹框
     */
    private fun showTakeCardTipDialog(cardType: String) {
        this.cardType = cardType
        if (cardTipDialog == null) {
            cardTipDialog = AllCommonTipDialog(
                this@AllCameraNewActivity,
                "",
                "与打印A4纸扫描相同，可直接用于开户申请、事务办理",
                false,
                "开始制作"
            )
        }
        cardTipDialog!!.setConfirmListen(object : AllCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                aginOld(true)
                ly_camera.visibility = View.VISIBLE
                tv_card_back.visibility = View.VISIBLE
            }
        })
        cardTipDialog!!.show()
    }

    /**
     * Selects multi through the flags only, without the restyling updateSingleType does. It swaps
     * album_button for album_button_one and then applies the cap and guide image for the type.
     */
    private fun showCardMarket(cardType: String, showCardBack: Boolean = true) {
        rb_take_single.isSelected = false
        rb_take_more.isSelected = true
        if (showCardBack) {
            tv_card_back.visibility = View.VISIBLE
        } else {
            tv_card_back.visibility = View.INVISIBLE
        }
        album_button.visibility = View.GONE
        album_button_one.visibility = View.VISIBLE
        fy_more.visibility = View.GONE
        ry_child_function.visibility = View.VISIBLE
        ly_camera.visibility = View.VISIBLE
        tv_take_more_tip.visibility = View.GONE
        rg_single_more.visibility = View.GONE
        addcardMarket(cardType)
    }

    /**
     * Throws away all shots and returns to styled single mode. In card mode it then re-applies the
     * guide through showCardMarket, which selects multi again, and finally hides the camera
     * layout. Callers that need the camera visible show it afterwards, as the tile click and the
     * tip dialog do.
     */
    private fun aginOld(isUpdate: Boolean = false) {
        photos = ArrayList()
        if (rb_take_more.isSelected) {
            // Refreshes the counter so it shows 0 while photos is empty.
            fy_more.visibility = View.INVISIBLE
            showMorePhoto()
        }
        tv_take_more_tip.visibility = View.GONE
        fy_more.visibility = View.INVISIBLE
        rb_take_single.isSelected = true
        rb_take_more.isSelected = false
        rb_take_single.setTextColor(resources.getColor(R.color.color333333))
        rb_take_single.setBackgroundResource(R.drawable.shape_fff_15)
        rb_take_more.setTextColor(resources.getColor(R.color.color_FFFFFF))
        rb_take_more.setBackgroundResource(R.color.transparent)
        rb_take_single.visibility = View.VISIBLE
        rb_take_more.visibility = View.VISIBLE

        if (contentType == 1) {
            tv_number.text = "0/2"
            tv_number.visibility = View.GONE

            if (isUpdate) {
                cardType?.let { showCardMarket(it, true) }
            } else {
                cardType?.let { showCardMarket(it, false) }
            }
            fy_more.visibility = View.GONE
            ry_child_function.visibility = View.VISIBLE
            ly_camera.visibility = View.GONE
            rg_single_more.visibility = View.GONE
        }
    }

    /**
     * Shows the shot count and loads the most recent path as the thumbnail; with no shots only the
     * count is updated.
     */
    fun showMorePhoto() {
        tv_phone_number.text = "${photos.size}"
        if (photos.isNotEmpty()) {
            Glide.with(this@AllCameraNewActivity).load(photos[photos.size - 1])
                .into(iv_top_phone)
        }
    }

    /**
     * A caller launch returns the paths as result 601 and finishes. Otherwise it builds a record
     * titled by mode plus the formatted time, clears the shots, and opens preview with request
     * code 998. The record is built before aginOld because aginOld replaces photos; toMutableList
     * gives the record its own list.
     */
    fun toPreview(cardPhotoPath: String? = null) {
        isResume = false
        if (isagin != 0) {
            val photo: Photo = Photo(paths = photos.toMutableList())
            setResult(601, Intent().apply {
                putExtra("photos", photo)
            })
            this@AllCameraNewActivity.finish()
        } else {

            val titleTime = System.currentTimeMillis()
            // contentType 6 and unknown values get an empty title.
            val title: String = when (contentType) {
                0 -> "文档扫描"
                1 -> "证件扫描"
                2 -> "文字识别"
                3 -> "红酒识别"
                4 -> "营业执照核验"
                5 -> "格式转换"
                7 -> "车辆识别"
                8 -> "印章识别"
                else -> ""
            }

            val photo: Photo = Photo(
                paths = photos.toMutableList(),
                type = title,
                title = "$title${All2DateUtils.convertMsToDate1(titleTime)}",
                cardType = cardType ?: "",
                level = 0,
                creatTime = titleTime
            )
            aginOld(false)
            startActivityForResult(
                Intent(this@AllCameraNewActivity, AllPhotoPreviewActivity::class.java).putExtra(
                    "photos", photo
                ).putExtra("contentType", contentType).putExtra("cardType", cardType), 998
            )
        }
    }

    /**
     * Releases what initCameta set up; the executor stops taking new tasks.
     */
    override fun onDestroy() {
        super.onDestroy()

        cameraExecutor.shutdown()

        displayManager.unregisterDisplayListener(displayListener)

        orientationEventListener.disable()
    }

    override fun onStart() {
        super.onStart()
        orientationEventListener.enable()
    }

    /**
     * 799 comes back from settings. 700 with 701 is an album pick, sent to the caller or to
     * preview. 999 and 599 are checked whatever the request code: 999 opens the save screen for
     * modes 0 and 1 and finishes for the other listed modes, and 599 finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 799) {
                checkAndRequestPermission()
            }
            if (requestCode == 700 && resultCode == 701 && data != null) {
                // The album result is forwarded as is; a caller launch returns it with the same
                // 601 code that toPreview uses.
                val photos: Photo = data.getParcelableExtra("photos")!!
                if (isagin != 0) {
                    setResult(601, Intent().apply {
                        putExtra("photos", photos)
                    })
                    this@AllCameraNewActivity.finish()
                } else {
                    startActivityForResult(
                        Intent(
                            this@AllCameraNewActivity, AllPhotoPreviewActivity::class.java
                        ).putExtra("photos", photos).putExtra("contentType", contentType).putExtra(
                            "cardType", cardType
                        ), 998
                    )
                    // Shots taken before the album pick are cleared after preview is launched.
                    aginOld(false)
                }
            }
            if (resultCode == 999) {
                if (contentType == 0) {
                    if (data != null) {
                        val photos: Photo = data.getParcelableExtra("photos")!!
                        val intent =
                            Intent(this@AllCameraNewActivity, AllScanSaveActivity::class.java)
                                .putExtra("photos", photos)
                                .putExtra("contentType", contentType)
                        startActivity(intent)
                        this@AllCameraNewActivity.finish()
                    }
                } else if (contentType == 1) {
                    if (data != null) {
                        val photos: Photo = data.getParcelableExtra("photos")!!
                        val intent =
                            Intent(this@AllCameraNewActivity, AllScanSaveActivity::class.java)
                                .putExtra("photos", photos)
                                .putExtra("contentType", contentType).putExtra("cardType", cardType)
                        startActivity(intent)
                        this@AllCameraNewActivity.finish()
                    }
                } else if (contentType == 5 || contentType == 4 || contentType == 3 || contentType == 2 || contentType == 7 || contentType == 8) {
                    this@AllCameraNewActivity.finish()
                }
            }
            if (resultCode == 599) {
                this@AllCameraNewActivity.finish()
            }
        } catch (e: Exception) {

        }
    }

    override fun initVM(): ZMCameraViewModel = getViewModel()

    override fun initData() {}

    override fun setLayoutId(): Int = R.layout.duod_activity_camera_new

}
