/*
 * Shows a live back-camera viewfinder with grid and flash toggles. It takes a photo or picks one
 * from the album, then passes the image path and the chosen language pair to a translation screen.
 * startCamera waits for the camera provider future on the main thread, then binds preview, capture
 * and a frame-draining analysis use case to the fragment's lifecycle. onPause unbinds them, and
 * onResume or un-hiding binds them again; isPauese records that an unbind happened. Four fields
 * hold the language pair: the language dialog rewrites them and toPreview forwards them as extras.
 */
package com.dormevo.scan.allround.ui.translate

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.ui.base.BaseAllFragment
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllThreadUtils
import com.dormevo.scan.allround.util.FileUtilAll
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

class FYCameraTranslateFragment : BaseAllFragment() {

    /**
     * One background thread shared by the analyzer and the capture-saved callback. It is created
     * in initCameta, so it must exist before startCamera or takePicture run; onDestroy shuts it
     * down.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Set inside startCamera's listener and null until the provider future first resolves, which
     * lets onPause skip unbinding when no camera was ever bound.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var permissionDialog: AllPermissionsTipDialog? = null
    private var GXTranslationDialog: FYTranslationDialog? = null
    /**
     * Every assignment, even of the same value, resets the light icon through requireView, so it
     * may only be written while the fragment's view exists. It does not touch the bound capture
     * use case; the light button does that separately.
     */
    private var flashMode: Int  by Delegates.observable(ImageCapture.FLASH_MODE_OFF){ //  观察者
        prop, old, new ->
        requireView().findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(if (new == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_camera_light else R.mipmap.ic_camera_light_close)
    }

    override fun setLayoutResId(): Int {
        return R.layout.duod_activity_camera_translate
    }

    /**
     * True from an onPause that found a provider until the next onResume, so the first resume
     * after initView does not bind the camera a second time.
     */
    private var isPauese = false  //页面还存活，但是隐藏了

    private var isResume = false

    /**
     * requestEach reports each permission on its own, so with this single entry the subscriber
     * runs once per request.
     */
    val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // A grant binds the camera again. Both kinds of denial, with or without a rationale, open
        // the same settings dialog.
        RxPermissions(this).requestEach(*cameraPermissions).subscribe { permission ->
            if (permission.granted) {
                // User grant all permissions.
                startCamera()
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Oups permission denied
                showWaringDialog()
            } else {
                showWaringDialog()
            }
        }
    }

    /**
     * The album activity is started under request code 700. onActivityResult accepts its answer
     * only with result code 701.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission() {
        // One answer for both storage permissions, so the album opens once.
        RxPermissions(this).requestEachCombined(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                // User grant all permissions.
                startActivityForResult(Intent(requireActivity(), FYPhotoAlbumActivity::class.java), 700)
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Oups permission denied
                showWaringDialog()
            } else {
                showWaringDialog()
            }
        }
    }

    /**
     * Must run before anything touches cameraExecutor. Setting flashMode here also puts the light
     * icon in its off state before the camera binds.
     */
    private fun initCameta() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        flashMode = ImageCapture.FLASH_MODE_OFF
        startCamera()
    }

    /**
     * The dialog is created once and reused, and its listener is replaced on every call.
     * Confirming dismisses it and opens this app's system details page under request code 799,
     * which onActivityResult does not handle.
     */
    private fun showWaringDialog() {
        if (permissionDialog == null) permissionDialog =
            AllPermissionsTipDialog(requireActivity())
        permissionDialog!!.setOnSelectButtonListener(object : AllPermissionsTipDialog.OnSelectQuitListener { //自定义的点击监听
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri: Uri = Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                startActivityForResult(intent, 799)
            }
        })
        permissionDialog!!.show()
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // getInstance returns a future. The listener runs on the main executor, so the view
        // lookups and bindToLifecycle below happen on the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        cameraProviderFuture.addListener({
            // If the wait is interrupted or the future fails, a toast is shown and the listener
            // returns without changing cameraProvider or binding anything.
            cameraProvider = try {
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(requireContext(), "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(requireContext(), "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            // Rotation stays 0 when the PreviewView is not yet attached to a display. All three
            // use cases receive the same value.
            var rotation = 0
            if (requireView().findViewById<PreviewView>(R.id.camera_view).display != null) {
                rotation = requireView().findViewById<PreviewView>(R.id.camera_view).display.rotation
            }

            // Shadows the field with a non-null local; the catches above already returned, so this
            // throw fires only if get yields null.
            val cameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")

            // Preview
            preview = Preview.Builder().apply {
                setTargetRotation(rotation)
                // The size is given in portrait order, width 1080 and height 1920. CameraX
                // resolves a target resolution to the nearest supported size, so this is a request
                // rather than a fixed output.
                setTargetResolution(Size(1080, 1920))
            }.build()

            // Image Capture
            imageCapture = ImageCapture.Builder().apply {
                setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                // Reads the current flashMode, so a rebind after resume or un-hiding keeps the
                // user's last flash choice.
                setFlashMode(flashMode)
                setTargetRotation(rotation)
                setTargetResolution(Size(1080, 1920))
            }.build()

            // The analysis use case does no work on frames. It is built with the same size and
            // rotation as the other two and bound alongside them.
            val imageAnalyzer = ImageAnalysis.Builder().apply {
                setTargetResolution(Size(1080, 1920))
                setTargetRotation(rotation)
            }
                .build().also {
                    it.setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { imageProxy ->
                        // Closing the frame lets the next one come.
                        imageProxy.close()

                    })
                }

            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // Unbind use cases before rebinding
            cameraProvider.unbindAll()

            // The surface provider is attached only after binding succeeds. A bind failure is only
            // logged, which leaves the viewfinder blank and imageCapture holding an unbound use
            // case.
            try {
                // Bind use cases to camera
                cameraProvider.bindToLifecycle(
                    this, cameraSelector,
                    preview, imageCapture, imageAnalyzer
                )


                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(requireView().findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun takePhoto() {
        takePicture()
    }


    private fun takePicture() {
        // imageCapture is null until startCamera's listener has run once, and pressing the shutter
        // before that throws here.
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata: ImageCapture.Metadata = ImageCapture.Metadata()
        metadata.isReversedHorizontal = false
        // The name is the current time in milliseconds plus .png, for example 1700000000000.png;
        // the directory comes from FileUtilAll.
        val saveFile =
            FileUtilAll.getSaveFile(requireContext(), "${System.currentTimeMillis()}.png")
        val outputOptions =
            ImageCapture.OutputFileOptions.Builder(saveFile).setMetadata(metadata).build()
        // The callback runs on cameraExecutor, so onImageSaved switches to the UI thread before
        // starting an activity. A failed capture is only logged and the user stays on the camera.
        imageCapture.takePicture(outputOptions, cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    AllThreadUtils.runOnUiThread {
                        if (saveFile.absolutePath.isNotEmpty())
                            toPreview(saveFile.absolutePath)
                    }
                }
            })
    }

    /**
     * The null default and the empty check let onActivityResult pass a possibly missing extra
     * straight in. The path and the four language fields go out as extras under request code 998,
     * which onActivityResult does not handle.
     */
    internal fun toPreview(path: String? = null) {
        isResume = false
        if (path == null || path.isEmpty()) return
        startActivityForResult(
            Intent(requireActivity(), FYTranslationActivity::class.java)
                .putExtra("photos", path)
                .putExtra("from", from)
                .putExtra("to", to)
                .putExtra("fromTxt", fromTxt)
                .putExtra("toTxt", toTxt), 998
        )
    }

    /**
     * The pair used until the language dialog confirms one. from and to are sent as codes; fromTxt
     * and toTxt are the matching labels that also appear in tv_form and tv_to.
     */
    private var from = "auto"
    private var to = "en"
    private var fromTxt = "自动检测"
    private var toTxt = "英语"
    override fun initView() {
        AllStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById(R.id.ly_translation_title)
        )
        // Runs before any listener is set, so the executor and the initial flash icon exist before
        // the first tap.
        initCameta()
        requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        // isSelected holds the grid state. When it is set, a tap hides gridview and shows the
        // closed icon; otherwise it shows both. The flag is flipped after the views change.
        requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            if (requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_gril_close)
                requireView().findViewById<View>(R.id.gridview).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_grid)
                requireView().findViewById<View>(R.id.gridview).visibility = View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =
                !requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
        }
        requireView().findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            // Cycles only between off and on. Writing flashMode refreshes the icon through the
            // observer. The next line pushes the mode into the bound capture use case, if there is
            // one, so the next shot uses it without a rebind.
            flashMode = if (flashMode != ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_OFF else ImageCapture.FLASH_MODE_ON
            imageCapture?.flashMode = flashMode
        }
        AllRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.album_button),
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    checkAndRequestStoragePermission()
                }
            })
        // Take photo listener
        AllRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.take_photo_button),
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    // With camera permission already held, it shoots at once. Otherwise it only
                    // asks, and a grant just binds the camera, so the user must press the shutter
                    // again.
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) takePhoto()
                    else checkAndRequestPermission()
                }
            })

        AllRxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.ly_translation),
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    // The dialog is built once and reused. Each tap shows it and then replaces its
                    // listener. On confirm, the listener stores the pair for later toPreview calls
                    // and updates both labels.
                    if (GXTranslationDialog == null)
                        GXTranslationDialog = FYTranslationDialog(requireActivity())
                    GXTranslationDialog!!.showDialog(requireActivity().supportFragmentManager)
                    GXTranslationDialog!!.setOnSelectButtonListener(object : FYTranslationDialog.OnSelectContentListener {
                        override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                            from = mfrom
                            to = mto
                            fromTxt = mfromTxt
                            toTxt = mtoTxt
                            requireView().findViewById<TextView>(R.id.tv_form).text = mfromTxt
                            requireView().findViewById<TextView>(R.id.tv_to).text = mtoTxt
                        }
                    })
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the album request with result code 701 is handled. Its photos extra is the chosen
        // image path, and toPreview drops it if it is null or empty.
        if (requestCode == 700 && resultCode == 701) {
            if (data != null)
                toPreview(data.getStringExtra("photos"))
        }
    }

    /**
     * shutdown stops the executor from accepting new tasks but lets an already queued save
     * callback run.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor
        cameraExecutor.shutdown()
    }

    override fun initData() {
    }

    /**
     * Showing the fragment again rebinds through startCamera; hiding it unbinds nothing here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            Log.e("onResume", "----2")
            startCamera()
        }
    }

    /**
     * isPauese is set only when a provider exists, so a pause before the first bind does not make
     * onResume bind.
     */
    override fun onPause() {
        super.onPause()
        cameraProvider?.also {
            isPauese = true
            it.unbindAll()
        }
    }

    /**
     * Rebinding happens only after an onPause that actually unbound; the flag is cleared once
     * startCamera has been queued.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        if (isPauese) {
            startCamera()
            isPauese = false
        }
    }

    /**
     * Clears the same flag that toPreview clears before leaving for another screen.
     */
    override fun onStop() {
        super.onStop()
        isResume = false
    }

}
