/*
 * Shows one agreement page in a WebView, picked by the key passed in the "url" extra rather than
 * by a literal address. onCreate reads the extras and sets up the WebView. It then either fetches
 * the agreement list from the server, or loads a URL already stored under that key in AllMmkvUtil.
 * After a fetch stores what it gets, loadWebView reads the same stored keys back, so a missing
 * key, an unknown key or a failed fetch all end at its fallback address. The header text comes
 * from the title the loaded page reports.
 */
package com.dormevo.scan.allround.ui.web

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.apiall.AllApiService
import com.dormevo.scan.allround.apiall.AllRetrofitClient
import com.dormevo.scan.allround.bean.AllAgreementConfig
import com.dormevo.scan.allround.ui.web.AllWebHelper.ARG_TITLE
import com.dormevo.scan.allround.ui.web.AllWebHelper.ARG_TYPE
import com.dormevo.scan.allround.ui.web.AllWebHelper.ARG_URL
import com.dormevo.scan.allround.util.ActivityUtil
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllStatusBarUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.gyf.immersionbar.ImmersionBar

class AllWebActivity : AppCompatActivity() {

    /**
     * Holds a storage key such as "privacy_agreement", not an address; loadWebView and
     * initViewsAndEvents match it against the four keys that getAgreementList writes.
     */
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    /**
     * 0 forces a fresh fetch before loading; any other value tries the stored URL first and
     * fetches only if that value is empty.
     */
    private var mType: Int = 0

    /**
     * Copies each title the WebView reports into tv_title, so the header changes as pages load.
     */
    val webChomrClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            findViewById<TextView>(R.id.tv_title).setText(title)
        }
    }

    /**
     * A WebViewClient with no overrides; setting one keeps link navigation inside this WebView
     * instead of handing it to another app.
     */
    val webClien = object : WebViewClient() {
    }


    // Fetches the agreement URLs, caches them by protocol type, then loads the requested page.
    private fun getAgreementList() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService: AllApiService = AllRetrofitClient(1).service
                val result = apiService.getAgreementConfig(
                )
                // A code other than 200 or null data skips the caching but still reaches
                // loadWebView, which then uses whatever was stored by an earlier run.
                if (result.code == 200) {
                    if (null != result.data) {
                        val data: List<AllAgreementConfig?> = result.data!!

                        // Only types 1, 2, 7 and 8 are stored. Null entries match none because
                        // config?.protocolType is null. A later entry of the same type overwrites an
                        // earlier one.
                        for (config in data) {
                            if (config?.protocolType == 1) {
                                AllMmkvUtil.set("privacy_agreement", config.protocolUrl)
                            }
                            if (config?.protocolType == 2) {
                                AllMmkvUtil.set("user_agreement", config.protocolUrl)
                            }
                            if (config?.protocolType == 7) {
                                AllMmkvUtil.set("sdk_list_agreement", config.protocolUrl)
                            }
                            if (config?.protocolType == 8) {
                                AllMmkvUtil.set("detailed_list_agreement", config.protocolUrl)
                            }
                        }
                    }
                }
                loadWebView()
            } catch (e: Exception) {
                // On any exception, such as a network failure, the page still loads from earlier
                // stored values or the fallback address.
                loadWebView()
            }
        }
    }


    /**
     * Extras are read before initViewsAndEvents because that method branches on mType and mUrl;
     * with no extras, mType stays 0 and mUrl stays null, so the fetch runs and loadWebView shows
     * the fallback address.
     */
    private fun initData() {
        val extras = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        // The !! throws if the layout has no webView, since the safe call then yields null.
        val contentSettings: WebSettings =  findViewById<WebView>(R.id.webView)?.getSettings()!!
        contentSettings.javaScriptEnabled = true
        contentSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView)?.setWebViewClient(webClien)
        findViewById<WebView>(R.id.webView)?.setWebChromeClient(webChomrClient)
        contentSettings.javaScriptCanOpenWindowsAutomatically = true
        // LOAD_NO_CACHE makes every load go to the network, so a changed agreement URL or page is
        // shown without stale cached content.
        contentSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        contentSettings.setSupportZoom(true)
        contentSettings.setUseWideViewPort(true)
        contentSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        contentSettings.setDisplayZoomControls(true)
        contentSettings.setDefaultFontSize(12)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // Registers this activity under the name "android" for the page's JavaScript.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android");
    }

    /**
     * Maps the key in mUrl to its stored URL; for example, "user_agreement" with an empty stored
     * value loads the fallback address, as do a null mUrl and any key outside the four.
     */
    private fun loadWebView(){
        if (mUrl != null){
            when(mUrl){
                "privacy_agreement" -> {
                    if (AllMmkvUtil.getString("privacy_agreement").isNullOrEmpty()){
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    }else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(AllMmkvUtil.getString("privacy_agreement"))
                    }
                }
                "user_agreement" -> {
                    if (AllMmkvUtil.getString("user_agreement").isNullOrEmpty()){
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    }else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(AllMmkvUtil.getString("user_agreement"))
                    }
                }
                "sdk_list_agreement" -> {
                    if (AllMmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()){
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    }else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(AllMmkvUtil.getString("sdk_list_agreement"))
                    }
                }
                "detailed_list_agreement" -> {
                    if (AllMmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()){
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    }else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(AllMmkvUtil.getString("detailed_list_agreement"))
                    }
                }
                else -> {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }
        }else {
            findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
        }
    }

    fun getBundleExtras(extras: Bundle) {
        // Bundle.getString with a default returns "" when the extra is absent or null, so mUrl is
        // in practice never null here and an unset url reaches the else branch of loadWebView.
        mUrl = extras.getString(
            ARG_URL,
            ""
        )
        mInitTitle = extras.getString(ARG_TITLE, "")
        // A missing type extra reads as 0, which means fetch first.
        mType = extras.getInt(ARG_TYPE, 0)
    }

    /**
     * Sets a white status bar with dark icons before the layout is filled in.
     */
    fun initImmersionBar() {
        val immersionBar: ImmersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.statusBarColor(R.color.white)
        immersionBar.init()
    }

    fun initLisenter() {
        // The back icon closes the activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }


    fun initViewsAndEvents() {
        AllStatusBarUtil.setPaddingSmart(
            this,
            findViewById(R.id.rl_top)
        )
        AllStatusBarUtil.darkMode(this, true)
        // initWebView runs before any load, so JavaScript, DOM storage and both clients are in
        // place for the first page.
        initWebView()
        // With a nonzero type, a stored URL loads at once with no network call; if the stored
        // value is empty, a fetch runs instead. For example, type 1 with "sdk_list_agreement"
        // unset calls getAgreementList.
        if (mType == 0) {
            getAgreementList()
        } else {
            if (mUrl != null) {
                // A key outside the four, including "", matches no branch here, so nothing is
                // loaded; only the type-0 path reaches the fallback address.
                when (mUrl) {
                    "privacy_agreement" -> {
                        if (!AllMmkvUtil.getString("privacy_agreement")
                                .isNullOrEmpty()
                        ) {
                            findViewById<WebView>(R.id.webView)?.loadUrl(
                                AllMmkvUtil.getString("privacy_agreement")
                            )
                        } else {
                            getAgreementList()
                        }
                    }
                    "user_agreement" -> {
                        if (!AllMmkvUtil.getString("user_agreement")
                                .isNullOrEmpty()
                        ) {
                            findViewById<WebView>(R.id.webView)?.loadUrl(
                                AllMmkvUtil.getString("user_agreement")
                            )
                        } else {
                            getAgreementList()
                        }
                    }
                    "sdk_list_agreement" -> {
                        if (!AllMmkvUtil.getString("sdk_list_agreement")
                                .isNullOrEmpty()
                        ) {
                            findViewById<WebView>(R.id.webView)?.loadUrl(
                                AllMmkvUtil.getString("sdk_list_agreement")
                            )
                        } else {
                            getAgreementList()
                        }
                    }
                    "detailed_list_agreement" -> {
                        if (!AllMmkvUtil.getString("detailed_list_agreement")
                                .isNullOrEmpty()
                        ) {
                            findViewById<WebView>(R.id.webView)?.loadUrl(
                                AllMmkvUtil.getString("detailed_list_agreement")
                            )
                        } else {
                            getAgreementList()
                        }
                    }
                }
            }
        }



        initLisenter()
    }

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initData, because every later step looks up views by id.
        setContentView(setLayoutId())
        try {
            // Any error from forcing portrait is swallowed, so onCreate still goes on.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
        }

        // Registered with ActivityUtil here and removed again in onDestroy.
        ActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        initData()
    }

    override public fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
        try {
            // Child views are removed before destroy; any exception, such as a missing view, is
            // ignored.
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {
        }
    }


    private fun setLayoutId(): Int {
        return R.layout.duod_app_web_activity_sup
    }

    override public fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override public fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        // A non-empty redirect_url is loaded again on every resume.
        if (!TextUtils.isEmpty(redirect_url)) {
            findViewById<WebView>(R.id.webView).loadUrl(redirect_url!!)
        }
    }


    private var redirect_url: String? = null
}
