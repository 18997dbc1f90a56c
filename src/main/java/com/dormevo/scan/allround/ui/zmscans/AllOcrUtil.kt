/*
 * Gets a Baidu OCR access token through the app's own Retrofit client instead of the OCR SDK and
 * reports it to one TokenListener. initOcr stores the context and listener in this singleton and
 * reads the cached ak/sk from MMKV. When either key is empty, it fetches and caches them through
 * AccountInfoLoader before initData runs. initData sends the client-credentials request on an IO
 * coroutine, so its success and error reports reach the listener on a background thread.
 */
package com.dormevo.scan.allround.ui.zmscans

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.dormevo.scan.allround.apiall.AllRetrofitClient
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllObjectUtils
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import accountsdk.info.account.AccountInfoCallback
import accountsdk.info.account.AccountInfoLoader

@SuppressLint("StaticFieldLeak")
object AllOcrUtil {

    private var mContext: Context? = null

    //百度云ak 和 sk
    private var ak: String? = null
    private var sk: String? = null
    /**
     * Replaced on each initOcr call, and pending requests report to whichever listener is current.
     */
    private var mTokenListener: TokenListener? = null

    interface InitListener {
        fun onResult(result: Boolean?)
    }

    /**
     * The message is a fixed text, the raw response JSON or an exception's text, depending on
     * where the failure happened.
     */
    interface TokenListener {
        fun onError(message: String?)

        fun onResult(result: String?)//成功返回 token
    }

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
                // No token request is made, and gotTOKEN is left as it was.
                mTokenListener?.onError("get id failed")
            }
        })

    }

    /**
     * 刷新access_token
     */
    fun initData() {
        CoroutineScope(Dispatchers.IO).launch {
            // Any failure inside, including a null key reaching !!, is caught and reported through
            // onError.
            try {
                val params = HashMap<String, Any>()
                // Client-credentials grant: ak is sent as client_id and sk as client_secret.
                params["grant_type"] = "client_credentials"
                params["client_id"] = ak!!
                params["client_secret"] = sk!!
                val acessTokenResult = AllRetrofitClient(3).service.getAcessToken(params)
                // The response object is turned back into JSON so access_token can be read by key,
                // and a missing key makes getString throw into the catch.
                val json = Gson().toJson(acessTokenResult)
                val abtain: String = JSONObject(json).getString("access_token")
                // An empty token counts as failure, and the whole response JSON goes to onError.
                if (abtain.isNotEmpty()) {
                    Log.e("AK，SK方式获取token成功", "信息")
                    AllAppConfig.gotTOKEN = true
                    mTokenListener?.onResult(abtain)
                } else {
                    mTokenListener?.onError(json)
                }
            } catch (e: Exception) {
                mTokenListener?.onError(e.toString())
            }
        }
    }

    //子线程弹对话框
    private fun toToast(context: Context, message: String) {
        Looper.prepare()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        Looper.loop()
    }

    /**
     * There is no InitListener here, so the token listener alone carries both success and failure.
     */
    fun initOcr(mContext: Context?, mTokenListener: TokenListener? = null) {
        this.mContext = mContext
        this.mTokenListener = mTokenListener
        ak = AllMmkvUtil.getString("baidu_ak")
        sk = AllMmkvUtil.getString("baidu_sk")
        if (AllObjectUtils.isEmpty(ak) || AllObjectUtils.isEmpty(sk)) {
            getAccountInfro()
        } else {
            initData()
        }
    }

}
