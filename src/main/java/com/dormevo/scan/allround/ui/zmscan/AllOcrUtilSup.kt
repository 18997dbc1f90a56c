/*
 * Gets an OCR access token from the Baidu OCR SDK and uses it to read ID cards. initOcr stores the
 * context and listeners in this singleton's fields and reads the cached ak/sk from MMKV. Only when
 * either key is empty does it fetch them through AccountInfoLoader and cache them before calling
 * initData. initData asks the SDK for a token and sets AllAppConfig.gotTOKEN. Every failure path
 * gives InitListener false and TokenListener an empty string. The fields are shared, so a later
 * initOcr call replaces the listeners that an earlier pending request will report to.
 */
package com.dormevo.scan.allround.ui.zmscan

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.ui.camera.OcrInitCallback
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllObjectUtils
import com.google.gson.Gson
import java.io.File
import accountsdk.info.account.AccountInfoCallback
import accountsdk.info.account.AccountInfoLoader

@SuppressLint("StaticFieldLeak")
object AllOcrUtilSup {

    private var mContext: Context? = null

    //百度云ak 和 sk
    private var ak: String? = null
    private var sk: String? = null
    /**
     * Set on each initOcr call, and the callbacks read whichever listener is current when they
     * fire, not the one passed with that request.
     */
    private var mListener: InitListener? = null
    private var mTokenListener: TokenListener? = null

    /**
     * Gets true once a token is obtained and false on any failure, so from this object the value
     * is never null.
     */
    interface InitListener {
        fun onResult(result: Boolean?)
    }

    /**
     * Gets the token string on success and an empty string on failure, so callers should test for
     * emptiness, not null.
     */
    interface TokenListener {
        fun onResult(result: String?)
    }

    /**
     * Runs only when no keys are cached, and saving them under baidu_ak/baidu_sk lets later
     * initOcr calls skip this lookup.
     */
    private fun getAccountInfro() {
        //获取并存储AK SK
        AccountInfoLoader.loadAccountInfo("smqns", false, callback = object : AccountInfoCallback() {
            override fun baiduInfro(accessKey: String?, secretKey: String?) {
                ak = accessKey
                sk = secretKey
                AllMmkvUtil.set("baidu_ak", accessKey)
                AllMmkvUtil.set("baidu_sk", secretKey)
                initData()
            }

            override fun error() {
                // No token request is made here, and both listeners get the same failure values
                // initData reports.
                AllAppConfig.gotTOKEN = false
                mListener?.onResult(false)
                mTokenListener?.onResult("")
            }
        })

    }

    /**
     * 刷新access_token
     */
    fun initData() {
        // Reads ak and sk from the fields, so initOcr or getAccountInfro must fill them first; a
        // direct call reuses the last stored keys and listeners.
        OCR.getInstance(mContext).initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                Log.e("AK，SK方式获取token成功", "信息")
                AllAppConfig.gotTOKEN = true
                mListener?.onResult(true)
                mTokenListener?.onResult(accessToken.accessToken)
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("AK，SK方式获取token失败", error.message.toString())
                // Only these two codes show a toast, and every error still goes on to the failure
                // reports below.
                when (error.errorCode) {
                    283504 -> toToast(mContext, "请检查网络是否连接!")
                    283602 -> toToast(
                        mContext,
                        "请确保不要改变设备的本地时间!"
                    )
                }
                AllAppConfig.gotTOKEN = false
                mListener?.onResult(false)
                mTokenListener?.onResult("")
            }
        }, mContext, ak, sk)
    }

    //子线程弹对话框
    fun toToast(context: Context?, message: String?) {
        // Posted to the main looper, so the listeners after the toast are still called.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Overwrites all three shared fields, then cached keys go straight to initData while missing
     * ones go through getAccountInfro first.
     */
    fun initOcr(mContext: Context?, mListener: InitListener? = null, mTokenListener: TokenListener? = null) {
        this.mContext = mContext
        this.mListener = mListener
        this.mTokenListener = mTokenListener
        ak = AllMmkvUtil.getString("baidu_ak")
        sk = AllMmkvUtil.getString("baidu_sk")
        if (AllObjectUtils.isEmpty(ak) || AllObjectUtils.isEmpty(sk)) {
            getAccountInfro()
        } else {
            initData()
        }
    }

    /** initOcr for callers that only wait for a ready token. */
    fun initOcr(mContext: Context?, callback: OcrInitCallback) {
        // Passing no TokenListener clears one set by an earlier call, and failures are dropped, so
        // callback hears nothing if no token is obtained.
        initOcr(mContext, object : InitListener {
            override fun onResult(result: Boolean?) {
                if (result == true) callback.initSuccess()
            }
        })
    }

    /** The Baidu idcard answer: each field's words under its Chinese label. */
    class IdCardBean(val words_result: WordsResult?, val description: String?, val month: String?, val day: String?) {
        /**
         * Property names match the Chinese JSON labels so Gson maps them by name; a label missing
         * from the answer leaves its field null.
         */
        class WordsResult(val 姓名: Words?, val 民族: Words?, val 性别: Words?, val 住址: Words?, val 公民身份号码: Words?)
        class Words(val words: String?)
    }

    /** Recognises the front of the ID card at [path]; onResult gets the parsed answer, onError any failure. */
    fun idcardOCR(path: String, ctx: Context, cardType: String?, onResult: (IdCardBean?) -> Unit, onError: () -> Unit) {
        // Only the front side is requested, and this method neither checks AllAppConfig.gotTOKEN
        // nor calls initOcr itself.
        val param = IDCardParams()
        param.setImageFile(File(path))
        param.setIdCardSide(IDCardParams.ID_CARD_SIDE_FRONT)
        OCR.getInstance(ctx).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult) {
                // The raw JSON string, not the SDK's typed fields, is parsed into IdCardBean.
                onResult.invoke(Gson().fromJson(result.jsonRes, IdCardBean::class.java))
            }

            override fun onError(error: OCRError) {
                // The OCRError detail is dropped, so callers only learn that recognition failed.
                onError.invoke()
            }
        })
    }

}
