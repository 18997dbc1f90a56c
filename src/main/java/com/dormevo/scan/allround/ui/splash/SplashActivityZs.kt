/*
 * Runs the launch screen. It first starts loading agreement page URLs into MMKV, then either
 * proceeds at once if the user has already agreed, or shows AllAgreementDialog and waits for a
 * choice. Agreeing saves the choice and has the application initialize its SDKs before proceeding;
 * declining finishes the activity. Proceeding, in next, publishes launcher shortcuts once per
 * install, requests account keys that are stored in MMKV, and after 3 seconds opens MainActivity
 * and finishes. The delayed task lives on mHandler, which onDestroy clears so that a destroyed
 * splash never opens the main screen.
 */
package com.dormevo.scan.allround.ui.splash

import accountsdk.info.account.AccountInfoCallback
import accountsdk.info.account.AccountInfoLoader
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.apiall.AllRetrofitClient
import com.dormevo.scan.allround.app.AllMyApplication
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.AllChannelUtil
import com.dormevo.scan.allround.util.AllLogUtils
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllSPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs : BaseAllActivity() {

    private val mHandler = Handler()
    /**
     * next posts this task with a 3000 ms delay, and onDestroy removes it if the activity goes
     * away first.
     */
    private val mGoMainTask = object :Runnable{
        override fun run() {
            AllLogUtils.eTag("splash","goMain")
            openHome()
        }
    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Returns null below API 25 (N_MR1), where ShortcutInfo is unavailable; the id is also used as
     * both the short and long labels.
     */
    private fun createShortcutInfo(
        id: String,
        label: String,
        rank: Int,
        iconRes: Int,
        intentExtra: String
    ): ShortcutInfo? {
        var shortcutInfo: ShortcutInfo? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val intent = createIntent(intentExtra)
            if (intent != null) {
                shortcutInfo = ShortcutInfo.Builder(this, id)
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setRank(rank)
                    .setIcon(Icon.createWithResource(this, iconRes))
                    .setIntent(intent)
                    .build()
            }
        }
        return shortcutInfo
    }

    /**
     * Each shortcut launches MainActivity with its feature key, for example "TextScan", in the
     * "intent" extra. CLEAR_TOP reuses an existing MainActivity instance instead of stacking a new
     * one.
     */
    private fun createIntent(extra: String): Intent {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("intent", extra)
        return intent
    }

    private fun createShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                // This flag makes the block run once per install. It is written only after
                // dynamicShortcuts is assigned, so an exception before that point leaves it false
                // and the work is retried on the next launch.
                if (!AllSPUtils.getInstance().getBoolean("isShortcutCreated", false)) {
                    val shortcutManager = getSystemService(ShortcutManager::class.java)
                    val shortcutInfoList = ArrayList<ShortcutInfo>()
                    // The launcher lists these shortcuts by ascending rank, so the order is 文档扫描
                    // (0), 证件扫描 (1), 文字识别 (2), 拍照翻译 (6), not the order they are added here.
                    val shortcutInfo = createShortcutInfo(
                        "文字识别",
                        "文字识别",
                        2,
                        R.mipmap.icon_scan_text,
                        "TextScan"
                    )
                    if (shortcutInfo != null) {
                        shortcutInfoList.add(shortcutInfo)
                    }
                    val shortcutInfo1 = createShortcutInfo(
                        "证件扫描",
                        "证件扫描",
                        1,
                        R.mipmap.icon_scan_document,
                        "DocumentScan"
                    )
                    if (shortcutInfo1 != null) {
                        shortcutInfoList.add(shortcutInfo1)
                    }
                    val shortcutInfo2 = createShortcutInfo(
                        "拍照翻译",
                        "拍照翻译",
                        6,
                        R.mipmap.icon_scan_qrcode,
                        "PhotographScan"
                    )
                    if (shortcutInfo2 != null) {
                        shortcutInfoList.add(shortcutInfo2)
                    }
                    val shortcutInfo3 = createShortcutInfo(
                        "文档扫描",
                        "文档扫描",
                        0,
                        R.mipmap.ic_do,
                        "DCScan"
                    )
                    if (shortcutInfo3 != null) {
                        shortcutInfoList.add(shortcutInfo3)
                    }
                    // Assigning dynamicShortcuts replaces every existing dynamic shortcut with
                    // this list.
                    shortcutManager?.dynamicShortcuts = shortcutInfoList
                    AllSPUtils.getInstance().put("isShortcutCreated", true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getAccountInfro() {
        // Each callback writes the values it receives under fixed MMKV keys for later reads
        // elsewhere; this method does not wait for the results.
        AccountInfoLoader.loadAccountInfo("smqns", false, callback = object : AccountInfoCallback() {
            override fun baiduInfro(ak: String?, sk: String?) {
                AllMmkvUtil.set("baidu_ak", ak)
                AllMmkvUtil.set("baidu_sk", sk)
            }

            override fun jishuInfro(appKey: String?) {
                AllMmkvUtil.set("appkey", appKey)
            }

            override fun zijieInfro(ak: String?, sk: String?) {
                AllMmkvUtil.set("huoshan_ak", ak)
                AllMmkvUtil.set("huoshan_sk", sk)
            }
        })
    }

    private fun getAgreementList() {
        // One channel gets fixed URLs written synchronously; every other channel fetches them from
        // the server in a coroutine.
        if (AllChannelUtil.getChannel(this) == "baidu") {
            AllMmkvUtil.set( "privacy_agreement","https://docs.protocol.example/privacy_agreement.html")
            AllMmkvUtil.set( "user_agreement","https://docs.protocol.example/user_agreement.html")
            AllMmkvUtil.set( "sdk_list_agreement","https://docs.protocol.example/sdk_list_agreement.html")
            AllMmkvUtil.set( "detailed_list_agreement","https://docs.protocol.example/detailed_list_agreement.html")
        } else {
            // This scope is not tied to the activity's lifecycle, so the request can finish and
            // write its values after the splash has closed.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result =
                        AllRetrofitClient(1).service.getAgreementConfig()
                    // protocolType 1, 2, 7 and 8 map to the four keys; other types and null
                    // entries are skipped. A non-200 code or a thrown exception leaves the
                    // previously stored URLs in place.
                    if (result.code == 200) {
                        result.data?.let { its ->
                            its.forEach {
                                if (it?.protocolType == 1) {
                                    AllMmkvUtil.set("privacy_agreement", it.protocolUrl)
                                }
                                if (it?.protocolType == 2) {
                                    AllMmkvUtil.set("user_agreement", it.protocolUrl)
                                }
                                if (it?.protocolType == 7) {
                                    AllMmkvUtil.set("sdk_list_agreement", it.protocolUrl)
                                }
                                if (it?.protocolType == 8) {
                                    AllMmkvUtil.set("detailed_list_agreement", it.protocolUrl)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun setLayoutId(): Int = R.layout.duod_activity_splash_sup

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The fetch starts before the agreement check so the URLs are loading while the dialog is
        // on screen.
        getAgreementList()   //协议地址接口
        if (AllAppConfig.isAgree()) {
            next()
        } else {
            AllAgreementDialog.showAgreementDialog(
                this@SplashActivityZs,
                object : AllAgreementDialog.AgreementCallBack {
                    override fun onAgree() {

                        // The agreement is saved first, so later launches skip the dialog and go
                        // straight to next.
                        AllAppConfig.saveAgreement(true)

                        (AllMyApplication.CONTEXT as AllMyApplication).initSDK()

                        next()
                    }

                    override fun onDelay() {
                        this@SplashActivityZs.finish()
                    }

                })

        }
    }
    /**
     * Reached either directly at launch or from onAgree. The 3 s delay keeps the splash layout
     * visible while the shortcuts and the account request are set up.
     */
    fun next() {
        createShortcut()
        getAccountInfro()//获取账号信息
        mHandler.postDelayed(mGoMainTask,3000)
    }

    private fun openHome(){
        val intent = Intent(this, MainActivity::class.java)
        // Calling finish after startActivity removes the splash, so back from MainActivity does
        // not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        finish()

    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing mHandler drops mGoMainTask if it has not run yet, so no main screen opens after
        // this activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, so the splash cannot be left during the 3 s wait; all other
        // keys get the default handling.
        if(event!!.keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }

}
