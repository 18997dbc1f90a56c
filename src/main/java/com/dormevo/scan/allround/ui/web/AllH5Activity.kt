/*
 * Hosts a single web page whose address and title come from intent extras, and lets the page close
 * the screen through a script bridge. initData reads the extras, then initViewsAndEvents pads the
 * top bar for the status bar, configures the WebView and its clients, loads the URL if one was
 * given and wires the back icon. The chrome client copies each page title into the title text
 * view. The view client cancels on certificate errors and claims every link navigation. A web load
 * callback held in the companion is shared by all instances and is cleared whenever this activity
 * finishes.
 */
package com.dormevo.scan.allround.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.AllStatusBarUtil

class AllH5Activity : BaseAllActivity() {
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    var isLoad: Boolean = false
    private var redirect_url: String? = null

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun setLayoutId(): Int {
        return R.layout.duod_app_web_activity_sup
    }

    /**
     * Web内容加载回调
     */
    val webChomrClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    /**
     * Web加载内容
     */
    val webClien: WebViewClient = object : WebViewClient() {

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // 证书错误时不继续加载
            handler.cancel()
        }

        // Returning true tells the WebView the app handled the request, so tapping a link does not
        // navigate the view and only loadUrl calls change the page.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webSettings = findViewById<WebView>(R.id.webView).getSettings()
        webSettings.setJavaScriptEnabled(true)
        webSettings.setDomStorageEnabled(true)
        findViewById<WebView>(R.id.webView).setWebViewClient(webClien)
        findViewById<WebView>(R.id.webView).setWebChromeClient(webChomrClient)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        //支持缩放
        webSettings.setSupportZoom(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        //显示缩放控件
        webSettings.setDisplayZoomControls(true)
        webSettings.setDefaultFontSize(12)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        //添加js调用事件
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }


    override fun finish() {
        super.finish()
        // Clears the static callback so the companion does not keep holding it after this screen
        // closes.
        webLoadCallBack = null
    }

    /**
     * 获取传递过来的值
     */
    fun getBundleExtras(extras: Bundle) {
        // Missing keys fall back to an empty string, which the isEmpty check in initViewsAndEvents
        // treats as no URL to load.
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
    }

    @JavascriptInterface
    fun goMain() {
        // Called from page script; it reports RESULT_OK with an empty Intent to the caller before
        // closing.
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            getBundleExtras(bundle)
        }
        // Must come after getBundleExtras so that mUrl is set before initViewsAndEvents tries to
        // load it.
        initViewsAndEvents()
    }

    fun initLisenter() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    fun initViewsAndEvents() {
        AllStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        AllStatusBarUtil.darkMode(this, false)
        //初始化web视图
        initWebView()
        if (!TextUtils.isEmpty(mUrl)) {
            findViewById<WebView>(R.id.webView).loadUrl(mUrl!!)
        }
        initLisenter()
    }

    /**
     * 判断微信是否可用
     */
    fun isWeixinAvilible(context: Context): Boolean {
        // Walks every installed package and returns true on the first whose name equals the fixed
        // package string; it returns false when none match or when the list is null.
        val packageManager = context.packageManager
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception thrown while tearing down the WebView is swallowed, so onDestroy always
        // completes.
        try {
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key ends the activity rather than stepping back through the page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        if (!TextUtils.isEmpty(redirect_url)) {
            findViewById<WebView>(R.id.webView).loadUrl(redirect_url!!)
        }
    }

    companion object {
        private var webLoadCallBack: AllWebHelper.WebLoadCallBack? = null

        @JvmStatic
        fun setWebLoadCallBack(webLoadCallBack: AllWebHelper.WebLoadCallBack?) {
            AllH5Activity.webLoadCallBack = webLoadCallBack
        }
    }
}
