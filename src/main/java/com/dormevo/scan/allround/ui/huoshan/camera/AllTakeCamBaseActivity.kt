/*
 * Runs a CameraX capture screen that saves photos to disk and returns the saved path to the
 * caller. initView sets up state and listeners, and once the preview view is laid out it records
 * the display id and calls startCamera, which binds preview, capture and analysis use cases to the
 * current lens. A shutter tap first requests storage permissions; only a grant reaches
 * takePicture, which writes a timestamped PNG on the single-thread executor. The saved-callback
 * switches the UI on the main thread and passes the file to saveImage. saveImage may rewrite the
 * file mirrored or rotated, can register it with the media store, returns its path as the result
 * and finishes.
 */
package com.dormevo.scan.allround.ui.huoshan.camera

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.util.AllCornerTransform
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.util.AllPermissionUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllSPUtils
import com.dormevo.scan.allround.util.AllSharedPreUtils
import com.dormevo.scan.allround.util.AllUploadingImageUtils
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class AllTakeCamBaseActivity : BaseAllActivity() {

    /**
     * Null until startCamera's listener binds the use cases, and replaced on every rebind, such as
     * a lens toggle; takePicture throws if it is still null.
     */
    private var imageCapture: ImageCapture? = null

    private var preview: Preview? = null

    /**
     * Set from the provider future inside startCamera; a local of the same name then shadows it
     * for the rest of that listener.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Created in initView before startCamera runs, because both the analyzer and the capture
     * callback run on it; shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Created on first use and reused, so repeated denials show the same dialog instance.
     */
    private var wmPermissionsDialog: AllPermissionsTipDialog? = null

    /**
     * Read from the "isTake" extra; when true, saveImage also registers the file with the media
     * store and the media scanner.
     */
    var isTake: Boolean = false

    var savedUri: Uri? = null
    /**
     * Starts on the front lens; toggleCamera flips it, and saveImage reads it again at save time
     * to choose between mirroring and rotating.
     */
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA


    /**
     * Picks whichever of 4:3 or 16:9 is nearer the long-to-short side ratio. For 1080x1920 the
     * ratio is 1.78, which is 0.44 from 4:3 and 0 from 16:9, so 16:9 wins. A zero side gives an
     * infinite ratio, both distances become infinite, the tie goes to 4:3, and a 0x0 size gives
     * NaN, which chooses 16:9.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Requested together before every capture.
     */
    val storagePermissions = arrayOf(
        WRITE_EXTERNAL_STORAGE,
        READ_EXTERNAL_STORAGE,
    )

    /**
     * Taken from the "contentType" extra in initView, defaulting to 1.
     */
    var intentType: Int = 1
    override fun setLayoutId(): Int {
        return R.layout.qt_activity_take_camera_wm
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val permissionRequester = RxPermissions(this)
        // One answer for both permissions, so one tap takes one picture.
        permissionRequester.requestEachCombined(*storagePermissions)
            .subscribe { permission ->
                when {
                    // Only a grant leads to a capture; the other two outcomes open the tip dialog
                    // in different modes.
                    permission.granted -> {
                        takePicture()
                    }

                    permission.shouldShowRequestPermissionRationale -> {
                        //用户拒绝权限，但是未选择“不再提示”

                        showPermissionDialog(1)
                    }

                    else -> {
                        // Mode 2 covers permanent denial, where asking again would not show the
                        // system prompt, so the dialog leads to the settings page.
                        showPermissionDialog(2)

                    }
                }
            }
    }

    /**
     * Calls a hidden static getString(String) on android.os.Build through reflection and parses
     * the returned property as an integer. A value of 8 or higher gives true. Any failure, such as
     * a missing method, a null result failing the String cast, or a non-numeric value, is caught
     * and gives false.
     */
    private fun isHarmonyOs3(): Boolean {
        try {
            val hwBuildClass = Class.forName("android.os.Build")
            val getMethod = hwBuildClass.getDeclaredMethod("getString", String::class.java)
            getMethod.isAccessible = true
            val result = getMethod.invoke(null, "hw_sc.build.os.apiversion") as String
            val realVersion = Integer.parseInt(result)
            return realVersion >= 8
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * Resolves the captured URI to a file path and may overwrite that file in place. On Android 10
     * and above, the first two manufacturer matches leave it untouched, and the third rewrites it
     * only for the back lens. Every other case rewrites it only for the front lens. After that the
     * path goes back to the caller and the activity finishes.
     */
    fun saveImage(uri: Uri?) {

        val imgPath = AllFileUtils.getPath(this@AllTakeCamBaseActivity, uri)

        // OPPO 和 VIVO 在 Android 10 及以上不处理
        if (Build.MANUFACTURER.uppercase().equals("OPPO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        } else if (Build.MANUFACTURER.uppercase()
                .equals("VIVO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        ) {

        } else if (Build.MANUFACTURER.uppercase()
                .equals("XIAOMI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        ) {
            // The back-lens image is first turned upright from the orientation the utility reads
            // from the file, so the mirror runs on the upright picture.
            val bitmap = BitmapFactory.decodeFile(imgPath)
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                val degree = AllUploadingImageUtils.readPictureDegree(imgPath)
                val upright = if (degree != 0) AllUploadingImageUtils.rotateBitmap(bitmap, degree) else bitmap

                val matrix = Matrix().apply {
                    postScale(-1f, 1f) // 水平镜像
                }
                // The mirrored copy overwrites the original path, so later readers of imgPath see
                // the edited image.
                val bitmap = Bitmap.createBitmap(upright, 0, 0, upright.width, upright.height, matrix, true)

                if (!File(imgPath).exists()) {
                    File(imgPath).parentFile?.mkdirs();
                }
                val file = File(imgPath)

                try {
                    val outputStream = FileOutputStream(file)
                    // PNG is lossless, so the quality value 90 has no effect. The stream is
                    // flushed and closed only when compress reports success, and any exception is
                    // silently dropped, which leaves the file in whatever state the write reached.
                    if (bitmap.compress(
                            Bitmap.CompressFormat.PNG, 90,
                            outputStream
                        )
                    ) {
                        outputStream.flush()
                        outputStream.close()
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            // This branch also catches the first three manufacturers below Android 10. It only
            // edits front-lens shots: a -90 degree turn when isHarmonyOs3 is true, then a
            // horizontal mirror.
            if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                val bitmap = BitmapFactory.decodeFile(imgPath)
                val bitmap1 = if (isHarmonyOs3()) {
                    AllUploadingImageUtils.rotateBitmap(bitmap, -90)
                } else {
                    bitmap
                }
                val matrix = Matrix().apply {
                    postScale(-1f, 1f) // 水平镜像
                }
                val bitmapTmp = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.width, bitmap1.height, matrix, true)

                if (!File(imgPath).exists()) {
                    File(imgPath).parentFile?.mkdirs();
                }
                val file = File(imgPath)
                try {
                    val outputStream = FileOutputStream(file)
                    if (bitmapTmp.compress(
                            Bitmap.CompressFormat.PNG, 90,
                            outputStream
                        )
                    ) {
                        outputStream.flush()
                        outputStream.close()
                    }
                } catch (e: Exception) {

                }
            }
        }



        // Both branches return the same path under "imageUri"; isTake only adds gallery
        // registration first.
        if (isTake) {
            // The media-store insert is skipped for the first and third manufacturer checks on
            // Android 10 and above; every other device gets a row with the file path in DATA. A
            // failed insert is ignored.
            if (!Build.MANUFACTURER.uppercase()
                    .equals("OPPO") || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ) {

                if (!Build.MANUFACTURER.uppercase()
                        .equals("XIAOMI") || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ) {
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, imgPath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    try {
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

                    } catch (e: Exception) {
                    }
                }
            }

            // The scanner broadcast is sent in every isTake case, including the cases where the
            // insert was skipped.
            val intent =
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    ("file://$imgPath").toUri()
                )
            sendBroadcast(intent)
            val scanIntent = Intent()
            scanIntent.putExtra("imageUri", imgPath)
            setResult(Activity.RESULT_OK, scanIntent)
        } else {
            val scanIntent = Intent()
            scanIntent.putExtra("imageUri", imgPath)
            setResult(Activity.RESULT_OK, scanIntent)
        }



        // Finishes right after the result is set, so the preview image shown by takePicture stays
        // visible only until this point.
        finish()
    }

    /**
     * The listener is set again on each call so the newest mode decides the action. Mode 1 asks
     * again through checkAndRequestPermission, and any other value opens the app's settings page.
     */
    private fun showPermissionDialog(i: Int) {
        if (wmPermissionsDialog == null) {
            wmPermissionsDialog = AllPermissionsTipDialog(this@AllTakeCamBaseActivity)
        }

        wmPermissionsDialog?.setOnSelectButtonListener(object : AllPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (i == 1) {
                    checkAndRequestPermission()
                } else {
                    //跳转系统设置的权限页
                    AllPermissionUtil.GoToSetting(this@AllTakeCamBaseActivity)
                }

            }
        })
        wmPermissionsDialog!!.show()
    }



    /**
     * Can run more than once, from initView and from toggleCamera. Each run unbinds everything and
     * builds new use cases, so flash mode and rotation are read again from current state.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The listener runs on the main executor, so the view lookups and the Toast below run on
        // the UI thread.
        cameraProviderFuture.addListener({
            try {
                // CameraProvider将camera的生命周期-绑定到生命周期所有者上
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                // A failed provider future ends setup here, leaving imageCapture unset, so a later
                // shutter tap would throw in takePicture.
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            // Uses the preview view's display, which is non-null here because initView only calls
            // this after the view was posted.
            val metrics = DisplayMetrics().also { findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it) }

            val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)

            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation

            val cameraSelector = lensFacing

            // Every use case asks for 1080x1920 whatever the screen metrics are; CameraX picks the
            // nearest supported size.
            val widthPixels = 1080
            val heightPixels = 1920


            @Suppress("DEPRECATION")
            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // 预览对象
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(widthPixels, heightPixels))
                .build()


            // 拍照对象
            imageCapture = ImageCapture.Builder()
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(widthPixels, heightPixels))
                .build()


            // 图像分析者，将回调（采样）设置为最新的图像

            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(widthPixels, heightPixels))
                .setTargetRotation(rotation)
                .build()
                .also {
                    // 只读取帧的旋转角度，不关闭帧
                    it.setAnalyzer(cameraExecutor,
                        { image ->
                            image.imageInfo.rotationDegrees
                        }
                    )
                }


            // 将没有绑定到任何相机实例的所有用户分离
            cameraProvider.unbindAll()

            // 绑定要相机实例的用例
            try {

                // 绑定使用CaseUses到相机
                cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageCapture,
                    imageAnalyzer

                    ,
                )

                // The surface provider is attached only after binding succeeds; if binding throws,
                // the error is logged and the preview stays blank.
                preview?.setSurfaceProvider(
                    findViewById<PreviewView>(R.id.previewView).surfaceProvider
                )

            } catch (e: Exception) {
                Log.e(TAG, "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }


    /**
     * Needs startCamera to have bound a capture use case, otherwise it throws
     * IllegalStateException.
     */
    private fun takePicture() {
        // 如果相机拍照对象 不为空
        @Suppress("DEPRECATION")
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // The mirror flag is the inverse of the "camera_mirror" preference, whose default differs
        // by lens. With no saved value the back lens is not reversed, while the front lens is
        // reversed because its default is false.
        var metadata = ImageCapture.Metadata()
        if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata = ImageCapture.Metadata().apply {
                isReversedHorizontal = !AllSPUtils.getInstance().getBoolean("camera_mirror", true)
            }

        } else {
            metadata = ImageCapture.Metadata().apply {
                isReversedHorizontal = !AllSPUtils.getInstance().getBoolean("camera_mirror", false)
            }
        }
        //  拍照输出目录
        if (!File(outputDirectory).exists()) {
            File(outputDirectory).mkdirs();
        }
        // The name is the current time in milliseconds, so two captures in the same millisecond
        // would write to the same file.
        val file = File(outputDirectory, "${System.currentTimeMillis()}.png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()

        imageCapture.takePicture(
            outputOptions, // 要将图片保存到的文件的选项
            cameraExecutor, // 启动图片获取回调的线程执行器
            object : ImageCapture.OnImageSavedCallback {
                // 该回调在发生异常时被调用，并提供一个在保存过程中包裹实际的异常ImageCaptureException
                override fun onError(exception: ImageCaptureException) {
                    // A failed capture is only logged; the preview stays up and no result is set.
                    Log.e(TAG, "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Falls back to a file URI built from the target file, since that file is
                    // where the output options wrote the image.
                    savedUri = output.savedUri ?: Uri.fromFile(file)
                    runOnUiThread {
                        findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE

                        Glide.with(this@AllTakeCamBaseActivity)
                            .load(savedUri)
                            .into(findViewById<ImageView>(R.id.iv_take_image_show))
                        // Called on the UI thread after Glide starts loading, so any rewrite in
                        // saveImage and the finish() that follows run on the main thread.
                        saveImage(savedUri)
                    }
                }
            }
        )
    }

    /**
     * Converts dp to pixels by density with a +0.5 rounding offset but keeps the Float, so 10 dp
     * at density 3.0 gives 30.5.
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }


    private val displayManager by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Set in initView's posted block; until then it is -1, so display changes before that point
     * are ignored.
     */
    private var displayId: Int = -1

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayRemoved(displayId: Int) = Unit

        // Only changes on the preview's own display are handled. Only imageCapture gets the new
        // rotation, so later photos follow it while preview and analysis keep the rotation they
        // were built with.
        override fun onDisplayChanged(displayId: Int) {
            findViewById<PreviewView>(R.id.previewView)?.let { view ->
                if (displayId == this@AllTakeCamBaseActivity.displayId) {
                    Log.d(TAG, "Rotation changed: ${view.display.rotation}")
                    imageCapture?.targetRotation = view.display.rotation
                }
            } ?: Unit
        }
    }

    /**
     * Clears and refills the shared dataList, and returns it rather than the local list. A null
     * cursor or an empty result returns null, and in the empty case dataList stays cleared.
     */
    fun getSystemPhotoList(context: Context): MutableList<String>? {
        dataList.clear()
        val photoList: MutableList<String> = ArrayList()
        // 得到显示图片的uri
        val mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // 得到一个内容解析者
        val mContentResolver: ContentResolver = context.contentResolver
        val cursor: Cursor? = mContentResolver.query(mImageUri, null, null, null, null)

        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close()
                return null
            }
            // 遍历
            while (cursor.moveToNext()) {
                // 得到图片路径
                val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                val path: String = cursor.getString(column_index)
                // Takes the text after the last dot; a path with no dot yields the whole path,
                // which fails the suffix check below.
                val suffix = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
                if (suffix == "jpg" || suffix == "png" || suffix == "jpeg" || suffix == "bmp") {
                    val file = File(path)
                    if (file.exists()) {
                        photoList.add(path)
                    }
                }
            }
            cursor.close()
            // The query gives no sort order, so dataList[0] is just the last matching row the
            // provider returned; initView uses it as the gallery thumbnail.
            photoList.reversed().forEach {
                dataList.add(it)
            }
            return dataList
        }
        return null
    }

    private val dataList: MutableList<String> = mutableListOf()
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)


        // The gallery list is loaded only if read permission is already granted; otherwise the
        // thumbnail keeps its layout default.
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getSystemPhotoList(this@AllTakeCamBaseActivity)
        }

        isTake = intent.getBooleanExtra("isTake", false)
        intentType = intent.getIntExtra("contentType", 1)
        // The counter goes up by one per opening and stops at 10.
        val count = AllSharedPreUtils.getInstance().getParam("comera_dialog_count", 0) as Int
        if (count < 10) {
            AllSharedPreUtils.getInstance().setParam("comera_dialog_count", count + 1)
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        // A null handler delivers display callbacks on this thread's looper.
        displayManager.registerDisplayListener(displayListener, null)
        // Assigning through the observable delegate also sets the flash icon, even though the
        // value was already OFF.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // Posting waits until the preview view is attached, so its display and display id are
        // available before startCamera reads them.
        findViewById<PreviewView>(R.id.previewView).post {
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }

        if (dataList.size > 0) {
            var imgPath = dataList.get(0)
            val cornerTr = AllCornerTransform(this, dip2px(this@AllTakeCamBaseActivity, 10))
            cornerTr.setExceptCorner(false, false, false, false)
            Glide.with(this)
                .load(imgPath)
                .transform(cornerTr)
                .into(findViewById<ImageView>(R.id.iv_gallery))

        }
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {

            // Any mode other than OFF, such as AUTO, goes to OFF; only OFF goes to ON. The new
            // mode is applied to the currently bound capture use case.
            if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_OFF
            } else {
                flashMode = ImageCapture.FLASH_MODE_ON
            }
            imageCapture?.setFlashMode(flashMode)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        AllRxUtils.doubleClick(findViewById<ImageView>(R.id.tv_switch_camera), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                toggleCamera()
            }
        })
        // The shutter always goes through the permission check, so takePicture is reached only
        // from a granted request.
        AllRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_take_picture), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })

    }

    /**
     * Observable so that every assignment refreshes the flash icon; startCamera reads it when
     * building a new capture use case, which keeps the mode across lens switches.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        if (newValue == ImageCapture.FLASH_MODE_ON) {
            findViewById<ImageView>(R.id.iv_light).setImageResource(R.mipmap.ic_camera_light)
        } else {
            findViewById<ImageView>(R.id.iv_light).setImageResource(R.mipmap.ic_camera_light_close)
        }
    }

    /**
     * Built on first access from the root path plus the app name; takePicture creates the folder
     * if it is missing.
     */
    val outputDirectory by lazy {
        AllFileUtils.getRootPath().path + "/${this@AllTakeCamBaseActivity.resources.getString(R.string.app_name)}"
    }


    companion object {
        private const val TAG = "ComicCameraActivity"
    }

    /**
     * Shuts the executor down and removes the display and EventBus registrations made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread; one specific message finishes the screen unless it is already
     * finishing, and every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "111" -> {
                if (!isFinishing) {
                    finish()
                }
            }

            else -> {}
        }
    }

    /**
     * Flips the lens and rebinds through startCamera, which unbinds all use cases first, so the
     * preview and capture use cases switch together.
     */
    fun toggleCamera() {
        if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
            lensFacing = CameraSelector.DEFAULT_BACK_CAMERA
        } else {
            lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA

        }
        startCamera()
    }

    override fun initData() {

    }
}
