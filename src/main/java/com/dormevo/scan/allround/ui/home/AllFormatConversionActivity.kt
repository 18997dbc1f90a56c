/*
 * Lets the user convert the first image of a Photo passed in the launching intent into another
 * format, after optionally renaming it. Tapping convert checks the network, the chosen format and
 * the name, then updateImage uploads the file to BOS on a worker thread while a 20-second ticker
 * runs. Once the upload completes, a 4-tick timer waits before Glide downloads a converted copy
 * from an image-processing URL on a second worker thread. On success the photo's first path is
 * replaced by the downloaded file and AllScanSaveActivity is opened; every failure path dismisses
 * the progress dialog and shows a toast.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidubce.BceClientException
import com.baidubce.auth.DefaultBceCredentials
import com.baidubce.services.bos.BosClient
import com.baidubce.services.bos.BosClientConfiguration
import com.baidubce.services.bos.model.BosProgressCallback
import com.baidubce.services.bos.model.ObjectMetadata
import com.baidubce.services.bos.model.PutObjectRequest
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.apiall.serviceUrl
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.dialog.AllSelectionFormatDialog
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.util.isInternetAvailable
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.net.URL
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * 格式转换
 */
class AllFormatConversionActivity: BaseAllVMActivity<ZMCameraViewModel>() {
    /**
     * Output format from the selection dialog; conversion is refused while it is null or empty.
     */
    private var format:String? = null
    private var name:String?= null
    /**
     * showView is called only while this is false.
     */
    private var isLoad = false
    /**
     * Taken from the "photos" extra; its title follows the name field, and its first path is both
     * the upload source and, after success, the converted file.
     */
    var photos: Photo? = null
    /**
     * Shown in tv_format and passed to the format dialog.
     */
    private var sourceFormat:String? = null

    private var progressDialog: AllProgressDialog? = null
    /**
     * Holds whichever timer is current; each new timer disposes the previous one before it is
     * created.
     */
    var progressDisposable: Disposable? = null
    private var editContentDialog: AllEditContentDialog? = null
    private var selectionFormatDialog: AllSelectionFormatDialog? = null

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_format_conversion
    }

    /**
     * Reads the extras, fills the preview and labels, then registers the rename, format and
     * convert handlers through AllRxUtils.doubleClick.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val vsTopLayout: RelativeLayout = findViewById(R.id.rl_top)
        AllStatusBarUtil.setPaddingSmart(this, vsTopLayout)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
           finish()
        }

        if (intent != null) {
            photos = intent.getParcelableExtra("photos")
            name = intent.getStringExtra("name")
            sourceFormat = intent.getStringExtra("format")
        }

        if(photos != null){
            // Requires paths to be non-null with at least one entry, since the first entry is
            // loaded without checks.
            Glide.with(this).load(photos!!.paths!![0]).into(findViewById(R.id.iv_translation_content))
        }

        if(sourceFormat != null){
            findViewById<TextView>(R.id.tv_format).text = sourceFormat
        }
        findViewById<TextView>(R.id.et_name).text = name
        // Seeds the title with the incoming name so it is carried even if the user never renames.
        name?.let { photos?.title = it }

        val layName: LinearLayout = findViewById(R.id.ly_name)
        AllRxUtils.doubleClick(layName, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog is built once and reused; only the confirm listener is replaced on
                // each tap.
                if (editContentDialog == null) {
                    editContentDialog = AllEditContentDialog(this@AllFormatConversionActivity, "文件名", "重命名", "")
                }
                var confirmListen: AllEditContentDialog.OnClickListen = object : AllEditContentDialog.OnClickListen {
                    override fun onClickConfrim(content: String) {
                        // An empty entry leaves both the label and the title unchanged and shows a
                        // toast.
                        if (content.isNotEmpty()) {
                            findViewById<TextView>(R.id.et_name).text = content
                            photos!!.title = content
                        } else {
                            AllToastUtils.showShort("文件名不能为空")
                        }
                    }
                }
                editContentDialog!!.setConfirmListen(confirmListen)
                editContentDialog!!.show()
                // Prefills the dialog with the current label text, trimmed, after it is shown.
                if (editContentDialog != null) {
                    val text = findViewById<TextView>(R.id.et_name).text.toString()
                    val trim = text.trim()

                    editContentDialog!!.setContent("文件名", "重命名", trim)
                }
            }
        })

        val layFormat: LinearLayout = findViewById(R.id.ly_format)
        AllRxUtils.doubleClick(layFormat, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                if (selectionFormatDialog == null) {
                    selectionFormatDialog = AllSelectionFormatDialog(this@AllFormatConversionActivity,sourceFormat)
                }
                var confirmListen: AllSelectionFormatDialog.OnClickListen = object : AllSelectionFormatDialog.OnClickListen {
                    override fun onClickConfrim(content: String) {
                        // An empty selection keeps the previous format.
                        if (content.isNotEmpty()) {
                            format = content
                            findViewById<TextView>(R.id.et_format).text = content
                        }
                    }
                }

                selectionFormatDialog!!.setConfirmListen(confirmListen)
                selectionFormatDialog!!.show()
            }
        })

        val tvConversion: TextView = findViewById(R.id.tv_conversion)
        AllRxUtils.doubleClick(tvConversion, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                // Checks run in order (network, then format, then name), and the first failing
                // check shows its toast and stops.
                if(!isInternetAvailable()){
                    AllToastUtils.showShort("当前网络不可用")
                    return
                }

                if(format.isNullOrEmpty()){
                    AllToastUtils.showShort("请选择输出格式")
                }else{
                    val text = findViewById<TextView>(R.id.et_name).text.toString()
                    val trim = text.trim()
                    // Trimming makes a whitespace-only name count as empty.
                    if(trim.isEmpty()){
                        AllToastUtils.showShort("请输入文件名")
                    }else{
                        if(!isLoad){
                            showView()
                        }
                    }
                }
            }
        })
    }

    private fun showView() {
        updateImage()
    }

    private fun updateImage() {
        if (progressDialog == null) {
            progressDialog = AllProgressDialog(this,3)
        }
        progressDialog!!.showDialog(supportFragmentManager)
        // Starts the bar at 0 of 1 so it shows empty until the upload reports progress.
        showProgressDialog(0, 1)

        var config = BosClientConfiguration()

        config.setCredentials(DefaultBceCredentials("YOUR_ACCESS_KEY_ID", "YOUR_SECRET_ACCESS_KEY"))
        config.setEndpoint(serviceUrl("https://fsh.bcebos.com"))
        // Socket and connection timeouts are both 10 seconds.
        config.setSocketTimeoutInMillis(10 * 1000)
        config.setConnectionTimeoutInMillis(10 * 1000)
        // The same client is used by the progress callback and the download thread.
        var client = BosClient(config)

        // The upload blocks, so it runs off the main thread.
        Thread(Runnable {
            var currentTimeMillis = System.currentTimeMillis()
            // The key prefixes the local path with the current millis, so repeated uploads of the
            // same file differ: time 1234 and path /a/b.jpg give 1234//a/b.jpg.
            var obejctName: String = currentTimeMillis.toString() + "/" + photos!!.paths!![0]
            var file = File(photos!!.paths!![0])
            var request = PutObjectRequest("ntyy-pro", obejctName, file)
            request.setObjectMetadata(ObjectMetadata())

            request.setProgressCallback(object : BosProgressCallback<PutObjectRequest>() {
                override fun onProgress(currentSize: Long, totalSize: Long, request: PutObjectRequest?) {
                    // Everything below runs only when the reported size reaches the total, that
                    // is, once the upload has finished sending.
                    if (currentSize >= totalSize) {
                        // Shows a third of the bar: for 9000 bytes this is 3000 of 9000.
                        showProgressDialog(currentSize.toInt()/3, totalSize.toInt())

                        // The presigned URL, valid for 1800 seconds, is only logged and checked
                        // for emptiness; the download uses formatUrl.
                        val generatePresignedUrl: URL = client.generatePresignedUrl("ntyy-pro", obejctName, 1800)
                        Log.v("formatUrl",generatePresignedUrl.path)
                        var url: String = generatePresignedUrl.toString()
                        if(url.isNotEmpty()){
                            progressDisposable?.dispose()
                            // Replaces the 20-tick ticker with a timer emitting 0 to 3 one second
                            // apart, so doOnComplete runs about three seconds later on the main
                            // thread.
                            progressDisposable = Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS)
                                .subscribeOn(AndroidSchedulers.mainThread()).doOnNext(Consumer<Long> { })
                                .doOnComplete(Action {
                                    // Half the bar, e.g. 4500 of 9000.
                                    showProgressDialog(currentSize.toInt()/2, totalSize.toInt())
                                    // BOS image processing converts the uploaded object to the chosen format
                                    var formatUrl = serviceUrl("https://fsh.bcebos.com/v1/ntyy-pro/") + obejctName + "?x-bce-process=image/format,f_" + format
                                    // Skips the download if the activity was destroyed during the
                                    // wait.
                                    if (!isDestroyed) {
                                        // submit().get() blocks until Glide finishes, so it cannot
                                        // run on the main thread that completes the timer.
                                        Thread(Runnable {
                                            try {
                                                // The returned object is not used; a
                                                // BceClientException from this call ends in the
                                                // failure toast below.
                                                client.getObject("ntyy-pro", obejctName)
                                                Glide.with(this@AllFormatConversionActivity).downloadOnly().load(formatUrl)
                                                    .listener(object : RequestListener<File> {
                                                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                                                            // Returning false lets Glide go on to fail the
                                                            // request, so get() throws the ExecutionException
                                                            // caught below.
                                                            dismssProgressDialog(true)
                                                            Glide.with(this@AllFormatConversionActivity).onDestroy()
                                                            return false
                                                        }

                                                        override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                                            // Fills the bar, then dismisses the dialog without a
                                                            // toast.
                                                            showProgressDialog(currentSize.toInt(), totalSize.toInt())
                                                            dismssProgressDialog(false)
                                                            // Only an existing file replaces the first path and
                                                            // opens the save screen with contentType 5;
                                                            // otherwise the dialog simply closes and the user
                                                            // stays here.
                                                            if (resource != null && resource.exists()) {
                                                                photos!!.paths!![0] = resource.absolutePath
                                                                val intent = Intent(this@AllFormatConversionActivity, AllScanSaveActivity::class.java)
                                                                    .putExtra("photos", photos)
                                                                    .putExtra("contentType", 5)
                                                                startActivity(intent)
                                                                finish()
                                                                Glide.with(this@AllFormatConversionActivity).onDestroy()
                                                            }
                                                            return false
                                                        }
                                                    }).submit().get()
                                            } catch (e: BceClientException) {
                                                dismssProgressDialog(true)
                                            } catch (e: ExecutionException) {
                                                // the failure was already reported in onLoadFailed
                                            }
                                        }).start()
                                    }
                                })
                                .subscribe()
                        }else{
                            dismssProgressDialog(true)
                        }
                    }
                }
            })

            // Ticker of 20 one-second ticks; at tick 10, about ten seconds in, it shows a reminder
            // toast.
            try {
                progressDisposable?.dispose()
                progressDisposable = Observable.intervalRange(0L, 20L, 0L, 1L, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread()).doOnNext(Consumer {
                        if (it == 10L) {
                            AllToastUtils.showShort("正在努力转换中，请稍后")
                        }
                    })
                    .doOnDispose(Action { progressDisposable?.dispose() })
                    .subscribe()
                // The progress callback above fires while this call runs.
                client.putObject(request)
            } catch (e: BceClientException) {
                // An upload failure closes the dialog with the failure toast; the ticker keeps
                // running until replaced or disposed.
                dismssProgressDialog(true)
            }
        }).start()
    }

    /**
     * Posts to the UI thread because callers include the upload and download threads; isShowTip
     * adds the failure toast.
     */
    fun dismssProgressDialog(isShowTip: Boolean) {
        runOnUiThread {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
            if (isShowTip) {
                AllToastUtils.showShort("转换失败，请重试")
            }
        }
    }

    /**
     * Also posted to the UI thread; does nothing before the dialog exists.
     */
    fun showProgressDialog(currentSize: Int, totalSize: Int) {
        runOnUiThread {
            if (progressDialog != null) {
                progressDialog!!.updateProgress(currentSize, totalSize)
            }
        }
    }

    override fun initData() {

    }

    override fun startObserve() {

    }

    /**
     * Disposing the current timer stops a pending doOnComplete from starting a download after the
     * screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressDisposable?.dispose()
    }

    /**
     * The ViewModel is resolved through Koin.
     */
    override fun initVM(): ZMCameraViewModel {
        return getViewModel()
    }
}
