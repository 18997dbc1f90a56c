/*
 * Shows a captured photo, sends a compressed copy with the chosen language pair to a translation
 * service, and displays the translated image that comes back as Base64 text. startTranslation
 * compresses the photo with Luban, fetches a token through AllOcrUtil, and then asks the view
 * model for a translation. The observers set up in startObserve receive either the result or the
 * error flag and switch the buttons between the scanning and finished states. pasteImg and
 * translatedBitmap are shared state: saving and toggling between images both need them set. save
 * writes the bitmap to a file, records it through the view model, and finishes with result code
 * 996 once the insert status arrives.
 */
package com.dormevo.scan.allround.ui.translate

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.TranslationResponse
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ext.saveBitmap
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.ui.zmscans.AllOcrUtil
import com.dormevo.scan.allround.util.All2DateUtils
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.util.FileUtilAll
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.duod_activity_translation.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FYTranslationActivity : BaseAllVMActivity<ZMCameraViewModel>() {
    /**
     * Image path or URI taken from the "photos" extra; Glide displays it and Luban compresses it.
     * When it is null, no translation starts.
     */
    var photos: String? = null
    /**
     * Base64 image text from the last response; the error observer resets it to an empty string.
     */
    var pasteImg: String? = null
    /**
     * Language codes sent as the "from" and "to" form parts; initView overwrites these defaults
     * with intent extras, and the language dialog overwrites them again.
     */
    var from: String = "auto"
    var to = "en"
    var fromTxt = "自动检测"
    var toTxt = "英语"
    /**
     * save is called only while this is false.
     */
    var isLoad = false
    var commonTipDialog: AllCommonTipDialog? = null
    var dialogGX: AllProgressDialog? = null
    var GXTranslationDialog: FYTranslationDialog? = null
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_translation
    }

    override fun initVM(): ZMCameraViewModel {
        return getViewModel(
            null,
            parameters = null
        )
    }

    override fun initData() {}
    /**
     * Tracks which image is showing: 1 is the translated bitmap and 0 is the original photo.
     * Tapping the image flips it, and downTime stores it.
     */
    var type: Int = 1 //默认图1 0为原图 1为译图

    /**
     * Writes translatedBitmap to a timestamped PNG and stores a record of type 6 and level 0. The
     * activity then finishes only after the view model's status reports "translation_save_insert";
     * any other status value is ignored.
     */
    private fun save() {
        if (dialogGX == null) {
            dialogGX = AllProgressDialog(this, 1)
        }
        dialogGX?.showDialog(supportFragmentManager)
        val file = FileUtilAll.getSaveFile(this, System.currentTimeMillis().toString() + ".png")
        // The non-null assertion relies on the tv_save handler, which calls save only after
        // checking that translatedBitmap is not null.
        if (saveBitmap(translatedBitmap!!, file)) {
            val currentTimeMillis = System.currentTimeMillis()
            val fileBean = FileDaoBean()
            fileBean.isFolder = false
            fileBean.title = "拍照翻译" + All2DateUtils.convertMsToDate1(currentTimeMillis)
            fileBean.creatTime = currentTimeMillis
            fileBean.level = 0
            fileBean.type = 6
            // The record keeps its images as a JSON array of paths, here with one element, for
            // example ["/…/1700.png"].
            val all: MutableList<String> = ArrayList()
            all.add(file.absolutePath)
            val json = Gson().toJson(all)
            fileBean.images = json
            mViewModel.insertFile(fileBean, "translation_save_insert")
            mViewModel.status.observe(this, object : Observer<String?> {
                override fun onChanged(status: String?) {
                    if (status == "translation_save_insert") {
                        dialogGX?.dismiss()
                        // Sets the "isrefresh" flag through AllMmkvUtil before finishing.
                        AllMmkvUtil.set(
                            "isrefresh",
                            true
                        )
                        val intent = Intent()
                        // Result code 996 with an empty intent tells the caller that a file was
                        // saved.
                        setResult(996, intent)
                        finish()
                    }
                }})
        } else {
            dialogGX?.dismiss()
            AllToastUtils.showLong("保存失败")
        }
    }

    var translatedBitmap: Bitmap? = null
    var JSCommonTipDialog: AllCommonTipDialog? = null
    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, rl_top)
        ImmersionBar.with(this).apply {
            statusBarDarkFont(false)
            init()
        }
        iv_close.setOnClickListener {
            showBackTip()
        }
        iv_back.setOnClickListener {
            showBackTip()
        }
        iv_close.setOnClickListener {
            showBackTip()
        }
        // Extras are read before the first translation so the language labels and request parts
        // match the caller's choice.
        if (intent != null) {
            photos = intent.getStringExtra("photos")
            from = intent.getStringExtra("from").toString()
            to = intent.getStringExtra("to").toString()
            fromTxt = intent.getStringExtra("fromTxt").toString()
            toTxt = intent.getStringExtra("toTxt").toString()
            tv_form.setText(fromTxt)
            tv_to.setText(toTxt)
        }
        // Without a photo the screen stays idle: nothing is loaded and no request is made.
        if (photos != null) {
            Glide.with(this)
                .load(photos)
                .into(iv_translation_content)
            startTranslation()
        }
        // The retake dialog is the same commonTipDialog instance that showBackTip uses, so the
        // title, content and confirm listener are set again on every show. Otherwise the text or
        // action from the other prompt would remain.
        AllRxUtils.doubleClick(tv_agin_shoot, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                if (commonTipDialog == null) {
                    commonTipDialog =
                        AllCommonTipDialog(this@FYTranslationActivity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                }
                commonTipDialog?.run {
                    setConfirmListen(object : AllCommonTipDialog.OnClickListen {
                        override fun onClickConfrim() {
                            finish()
                        }
                    })
                    show()
                    setTitle("重拍替换")
                    setContentText("重拍替换将删除当前图片，确定重拍吗？")
                }
            }
        })
        AllRxUtils.doubleClick(tv_save, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                // translatedBitmap can be null even when pasteImg is set, because
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so both
                // values are checked.
                if (pasteImg.isNullOrEmpty() || translatedBitmap == null) {
                    showTip()
                    return
                }
                if (!isLoad) {
                    save()
                }
            }
        })
        // Tapping the image toggles between the original and the translated image, and does
        // nothing until a translation has succeeded. Example: with type 1 the photo is reloaded
        // and type becomes 0; the next tap shows the bitmap and sets type back to 1.
        AllRxUtils.doubleClick(iv_translation_content, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                if (pasteImg.isNullOrEmpty() || translatedBitmap == null) {
                    return
                }
                if (type == 1) {
                    photos?.run {
                        Glide.with(this@FYTranslationActivity)
                            .load(this)
                            .into(iv_translation_content)
                    }
                    type = 0
                } else {
                    iv_translation_content.setImageBitmap(translatedBitmap)
                    type = 1
                }
                // Disposes the running countdown so its completion cannot hide the hint that
                // downTime is about to show.
                progressDisposable?.dispose()
                downTime(type)
            }
        })
        // Confirming in the language dialog stores the new pair, updates both labels and runs the
        // whole translation again on the same photo.
        AllRxUtils.doubleClick(ly_translation, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                if (GXTranslationDialog == null) {
                    GXTranslationDialog = FYTranslationDialog(this@FYTranslationActivity)
                }
                GXTranslationDialog?.showDialog(supportFragmentManager)
                GXTranslationDialog?.run {
                    setOnSelectButtonListener(object :
                        FYTranslationDialog.OnSelectContentListener {
                        override fun sure(
                            mfrom: String,
                            mto: String,
                            mfromTxt: String,
                            mtoTxt: String
                        ) {
                            from = mfrom
                            to = mto
                            fromTxt = mfromTxt
                            toTxt = mtoTxt
                            this@FYTranslationActivity.tv_form.setText(mfromTxt)
                            this@FYTranslationActivity.tv_to.setText(mtoTxt)
                            startTranslation()
                        }
                    })
                }
            }
        })
    }

    var progressDisposable: Disposable? = null

    // Shows the switch hint and hides it again after four seconds
    private fun downTime(types: Int) {
        // Storing the value here keeps type in step when startObserve calls this with 1 after a
        // successful translation.
        this.type = types
        tv_qh.visibility = View.VISIBLE
        if (this.type == 1) {
            tv_qh.setText("点击图片切换原图")
        } else {
            tv_qh.setText("点击图片切换译图")
        }
        // intervalRange(0, 4, 0, 1, SECONDS) emits 0, 1, 2 and 3 at 0 s, 1 s, 2 s and 3 s, then
        // completes right after the last emission. The hint is therefore hidden about three
        // seconds after it appears.
        progressDisposable =
            Observable.intervalRange(
                0,
                4,
                0,
                1,
                TimeUnit.SECONDS
            )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnNext {
                }
                .doOnComplete(object : Action {
                    override fun run() {
                        // Runs on the main thread because of observeOn, so it can change the view
                        // directly.
                        tv_qh.visibility = View.GONE
                    }
                })
                .subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending countdown so its completion cannot touch views after the activity is
        // destroyed.
        progressDisposable?.dispose()
    }

    /**
     * Back presses go through the same confirmation as the close and back icons instead of
     * finishing at once.
     */
    override fun onBackPressed() {
        showBackTip()
    }

    private fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog =
                AllCommonTipDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog?.run {
            setConfirmListen(object : AllCommonTipDialog.OnClickListen {
                override fun onClickConfrim() {
                    finish()
                }
            })
            show()
            setTitle("提示")
            setContentText("返回将放弃已拍摄页面，确认返回吗？")
        }
    }

    /**
     * Built once with an empty title and a false flag. Confirming it closes the activity, so a
     * failed translation leads the user out rather than retrying.
     */
    private fun showTip() {
        if (JSCommonTipDialog == null) {
            JSCommonTipDialog =
                AllCommonTipDialog(
                    this,
                    "",
                    "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",
                    false
                )
        }
        JSCommonTipDialog?.run {
            show()
            setConfirmListen(object : AllCommonTipDialog.OnClickListen {
                override fun onClickConfrim() {
                    finish()
                }
            })
        }
    }

    /**
     * 开始翻译
     */
    fun startTranslation() {
        // Puts the screen into the scanning state: save and retake are hidden, close is shown and
        // the scanner view is cleared and shown until a result or an error arrives.
        tv_agin_shoot.visibility = View.GONE
        tv_save.visibility = View.GONE
        iv_close.visibility = View.VISIBLE
        scanner_view.setText("")
        scanner_view.visibility = View.VISIBLE
        // ignoreBy(100) makes Luban skip compression for files under about 100 KB and pass them to
        // onSuccess as they are.
        Luban.with(this)
            .load(photos)
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    AllOcrUtil.initOcr(this@FYTranslationActivity, object : AllOcrUtil.TokenListener {
                        // Each field is sent as its own text part, with fixed values "3" for v and
                        // "1" for paste. When the token is null or empty, no request and no error
                        // is raised, so the scanner stays visible.
                        override fun onResult(token: String?) {
                            val params: MutableMap<String, RequestBody> = HashMap()
                            params["from"] = textPart(from)
                            params["to"] = textPart(to)
                            params["v"] = textPart("3")
                            params["paste"] = textPart("1")
                            if (!token.isNullOrEmpty())
                                mViewModel.getTranslation(
                                    token,
                                    params,
                                    filePart(file, "image")
                                )
                        }
                        override fun onError(error: String?) {
                            // Arrives off the main thread; ends the scan as a failed translation.
                            mViewModel.tanslationsError.postValue(true)
                        }
                    })
                }

                override fun onStart() {

                }

                // A compression failure sets the error flag synchronously, unlike the postValue
                // used when the token fails.
                override fun onError(throwable: Throwable) {
                    mViewModel.tanslationsError.value = true
                }
            }).launch()
    }

    /**
     * Wraps the file as a multipart form field named by params, with the file's own name as the
     * filename. toMediaTypeOrNull returns null for "File" because it has no slash, so the body
     * carries no content type.
     */
    fun filePart(file: File, params: String): MultipartBody.Part? {
        val requestFile = RequestBody
            .create(
                "File".toMediaTypeOrNull(), file
            )
        return MultipartBody.Part.createFormData(
            params,
            file.name,
            requestFile
        )
    }

    /**
     * Wraps a plain string as the body of one form field for the params map.
     */
    fun textPart(obj: String): RequestBody {
        val requestFile = RequestBody
            .create(
                "multipart/form-data".toMediaTypeOrNull(), obj
            )
        return requestFile
    }

    override fun startObserve() {
        mViewModel.translation.observe(
            this,
            object : Observer<TranslationResponse> {
                override fun onChanged(translationResponse: TranslationResponse) {
                    // pasteImg is stored before the check. A response without an image keeps the
                    // scanning UI, and save and toggle stay refused.
                    pasteImg = translationResponse.pasteImg
                    if (!pasteImg.isNullOrEmpty()) {
                        tv_agin_shoot.visibility = View.VISIBLE
                        tv_save.visibility = View.VISIBLE
                        iv_close.visibility = View.GONE
                        scanner_view.visibility = View.GONE
                        AllToastUtils.showShort("翻译成功")
                        // The Base64 text is decoded into bytes and then into a bitmap; the result
                        // is shown and kept for saving and toggling.
                        val decodedString = Base64.decode(pasteImg, Base64.DEFAULT)
                        translatedBitmap =
                            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        iv_translation_content.setImageBitmap(translatedBitmap)
                        // Marks the translated image as showing and starts the hint countdown.
                        downTime(1)
                    }
                }
            })
        mViewModel.tanslationsError.observe(
            this,
            object : Observer<Boolean> {
                override fun onChanged(bb: Boolean) {
                    // Clearing both values makes save and the image toggle refuse. The close icon
                    // comes back, and the tip dialog offers to leave the screen.
                    if (bb) {
                        translatedBitmap = null
                        pasteImg = ""
                        tv_agin_shoot.visibility = View.GONE
                        tv_save.visibility = View.GONE
                        iv_close.visibility = View.VISIBLE
                        showTip()
                    }
                }
            })
    }
}
