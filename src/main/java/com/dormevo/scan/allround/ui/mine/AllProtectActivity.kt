/*
 * Builds a settings screen that shows the app version and a push toggle, and whose rows lead to an
 * update check, agreement and privacy web pages, about and feedback screens, and two revocation
 * flows. The push toggle reads and writes AllScanAC, and the update check runs a coroutine held in
 * updateJob, which onDestroy cancels. Account deletion needs two confirmation dialogs, while
 * revoking the agreement needs one. Both flows show a toast and then post mGoUnlockTask after 3000
 * ms, which resets stored consent, push and history and closes every activity. Dialogs are created
 * on first use and kept in fields for later clicks.
 */
package com.dormevo.scan.allround.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.config.AllScanAC
import com.dormevo.scan.allround.dialog.AllDeleteDialog
import com.dormevo.scan.allround.dialog.AllDeleteUserDialog
import com.dormevo.scan.allround.dialog.AllNewVersionDialog
import com.dormevo.scan.allround.ext.click
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.ui.web.AllWebHelper
import com.dormevo.scan.allround.util.ActivityUtil
import com.dormevo.scan.allround.util.AllAppUtils
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllScanResultUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.apiall.AllRetrofitClient
import com.dormevo.scan.allround.bean.AllSupUpdateInfoBean
import com.dormevo.scan.allround.bean.AllSupUpdateRequest
import com.dormevo.scan.allround.util.AllAppSizeUtils
import com.dormevo.scan.allround.util.AllChannelUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.umeng.analytics.MobclickAgent
import com.google.gson.Gson
import kotlinx.android.synthetic.main.duod_activity_protect_sup.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * The screen's views come from kotlinx synthetic properties bound to the layout returned by
 * setLayoutId, so ids such as iv_check and rl_update1 must exist in that layout.
 */
class AllProtectActivity : BaseAllActivity() {

    private val REQUEST_NOTIFA = 1
    private val REQUEST_BACKRUN = 2
    private val REQUEST_CODE_SET_WALLPAPER = 3
    private val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4
    private var notificationEnabled: Boolean = false
    private var manufacturer: String? = null
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Each update click overwrites this with the newly launched job.
     */
    var updateJob: Job? = null
    private var q = false

    /**
     * A new dialog instance is assigned each time the check finds a newer version, so this holds
     * only the latest one.
     */
    var mVersionDialogPSGX: AllNewVersionDialog? = null

    /**
     * Both deletion dialogs are built once and reused, but their confirm listener is set again
     * before every show.
     */
    var unRegistAccountDialogGX: AllDeleteDialog? = null
    var unRegistAccountDialogTwoGX: AllDeleteDialog? = null
    var GXDeleteUserDialog: AllDeleteUserDialog? = null

    private var mUnlockHandler = Handler(Looper.getMainLooper())

    override fun initData() {
        // The back arrow only finishes this activity and clears nothing.
        iv_pro_back.setOnClickListener { finish() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This stores isFirstHome as true in MMKV every time the screen's views are set up, not
        // only on first launch.
        AllMmkvUtil.set("isFirstHome", true)
        AllStatusBarUtil.setPaddingSmart(this, rl_pro_top)

        tv_version.text = "V " + AllAppUtils.getAppVersionName()
        // The checkbox's selected state mirrors the stored push flag, and each tap flips it and
        // writes the new value straight back.
        iv_check.isSelected = AllScanAC.getInstance().getPush()

        iv_check.click {
            iv_check.isSelected = !iv_check.isSelected
            AllScanAC.getInstance().setPush(iv_check.isSelected)
        }

        AllRxUtils.doubleClick(
            rl_update1,
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@AllProtectActivity, "jcgx")
                    // The request carries two fixed strings plus the install channel, so the
                    // server answers with the config stored under version_message_info.
                    var bean = AllSupUpdateRequest()
                    bean.appSource = "smqns"
                    bean.channelName = AllChannelUtil.getChannel(this@AllProtectActivity)
                    bean.configKey = "version_message_info"
                    // Launched on the main dispatcher because the result is shown through a toast
                    // or dialog; the job is kept in updateJob and cancelled when the screen is
                    // destroyed.
                    updateJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val response =
                                AllRetrofitClient(1).service.getUpdate(bean)
                            // Most outcomes end in the same "latest version" toast: a non-200
                            // code, null data, an empty configValue, a status other than 1, or any
                            // thrown exception. When status is 1 but the parsed bean or its
                            // versionId is null, nothing is shown.
                            if (response.code == 200) {
                                if (response.data != null) {
                                    if (!response.data.configValue.isNullOrEmpty()) {
                                        val updateResVo = response.data!!
                                        // configValue is itself a JSON string, parsed here into
                                        // AllSupUpdateInfoBean; this local bean shadows the
                                        // request bean above.
                                        val bean =
                                            Gson().fromJson<AllSupUpdateInfoBean>(
                                                updateResVo.configValue,
                                                AllSupUpdateInfoBean::class.java
                                            )
                                        if (updateResVo.status == 1) {
                                            if (bean != null && bean.versionId != null) {
                                                val nowVer = AllAppUtils.getAppVersionName()
                                                val newVer = bean.versionId!!
                                                // The dialog appears only when isUpdata returns true
                                                // for the installed version name and the server's
                                                // versionId; otherwise the toast is shown.
                                                if (AllAppSizeUtils.isUpdata(nowVer, newVer)) {
                                                    // The non-null assertions throw if versionBody,
                                                    // downloadUrl or mustUpdate is missing, and the
                                                    // catch below turns that into the "latest version"
                                                    // toast.
                                                    val updateContent = bean.versionBody!!
                                                    val updateUrl = bean.downloadUrl!!
                                                    val mustUpdate = bean.mustUpdate!!
                                                    mVersionDialogPSGX =
                                                        AllNewVersionDialog(
                                                            this@AllProtectActivity,
                                                            newVer,
                                                            updateContent,
                                                            updateUrl,
                                                            mustUpdate
                                                        )
                                                    mVersionDialogPSGX!!.show()
                                                } else {
                                                    AllToastUtils.showShort("您已是最新版本")
                                                }
                                            }
                                        } else {
                                            AllToastUtils.showShort("您已是最新版本")
                                        }
                                    } else {
                                        AllToastUtils.showShort("您已是最新版本")
                                    }
                                } else {
                                    AllToastUtils.showShort("您已是最新版本")
                                }
                            } else {
                                AllToastUtils.showShort("您已是最新版本")
                            }
                        } catch (e: Exception) {
                            // The catch covers network failures, JSON parse errors and the
                            // non-null assertions above alike.
                            AllToastUtils.showShort("您已是最新版本")
                        }
                    }
                }
            }
        )

        AllRxUtils.doubleClick(
            rl_invite1,
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@AllProtectActivity, "xhys")
                    // This opens the user agreement page through AllWebHelper under the
                    // "user_agreement" key with its title string.
                    AllWebHelper.showWeb(
                        this@AllProtectActivity,
                        "user_agreement",
                        "用户协议",
                        0
                    )
                }
            }
        )

        AllRxUtils.doubleClick(
            rl_gywm,
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@AllProtectActivity, "gywm")
                    this@AllProtectActivity.startActivity<AllAboutUsActivity>()
                }
            }
        )

        AllRxUtils.doubleClick(
            rl_yjfk,
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@AllProtectActivity, "yjfk")
                    this@AllProtectActivity.startActivity<AllFeedbackActivity>()
                }
            }
        )

        AllRxUtils.doubleClick(
            rl_ys,
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@AllProtectActivity, "ysxy")
                    // The privacy page uses the same helper and final argument as the agreement
                    // row, differing only in key and title.
                    AllWebHelper.showWeb(
                        this@AllProtectActivity,
                        "privacy_agreement",
                        "隐私政策",
                        0
                    )
                }
            }
        )

        AllRxUtils.doubleClick(
            rl_delete,
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    // The first dialog is built with type 0, and agreeing to it leads only to the
                    // second dialog, not to any reset.
                    if (null == unRegistAccountDialogGX) {
                        unRegistAccountDialogGX =
                            AllDeleteDialog(this@AllProtectActivity, 0)
                    }
                    unRegistAccountDialogGX!!.setSurekListen(object : AllDeleteDialog.OnClickListen {
                        override fun onClickAgree() {
                            showUnRegistAccoutTwo()
                        }
                    })
                    unRegistAccountDialogGX!!.show()
                }
            }
        )

        AllRxUtils.doubleClick(
            rl_delete_user,
            object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    // Revoking the agreement needs just this single confirmation before the reset
                    // is scheduled.
                    if (null == GXDeleteUserDialog) {
                        GXDeleteUserDialog = AllDeleteUserDialog(this@AllProtectActivity)
                    }
                    GXDeleteUserDialog!!.setSureListen(object : AllDeleteUserDialog.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(
                                this@AllProtectActivity,
                                "已撤销协议，3s后将自动退出应用",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The 3000 ms delay matches the "3s" promised in the toast above;
                            // mGoUnlockTask is posted on mUnlockHandler, not mHandler.
                            mUnlockHandler.postDelayed(mGoUnlockTask, 3000)
                        }

                    })
                    GXDeleteUserDialog!!.show()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending callbacks on mHandler only; mGoUnlockTask is posted on mUnlockHandler.
        mHandler?.removeCallbacksAndMessages(null)
        updateJob?.cancel()
    }

    /**
     * This is the second step of account deletion: a dialog of type 1 whose confirmation schedules
     * the same reset as agreement revocation.
     */
    fun showUnRegistAccoutTwo() {
        if (null == unRegistAccountDialogTwoGX) {
            unRegistAccountDialogTwoGX =
                AllDeleteDialog(this@AllProtectActivity, 1)
        }
        unRegistAccountDialogTwoGX!!.setSurekListen(object : AllDeleteDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(
                    this@AllProtectActivity,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                // Posting the task again when one is already pending is harmless, because the task
                // clears mUnlockHandler as its first step.
                mUnlockHandler.postDelayed(mGoUnlockTask, 3000)
            }

        })
        unRegistAccountDialogTwoGX!!.show()
    }

    /**
     * The task runs in order: it stores the agreement as not accepted, turns push off, clears scan
     * history through AllScanResultUtils, then pops every activity tracked by ActivityUtil.
     */
    private val mGoUnlockTask: Runnable = object : Runnable {
        override fun run() {
            // Clearing mUnlockHandler first drops any duplicate copies of this task posted by repeated
            // confirmations, so the reset runs only once.
            mUnlockHandler.removeCallbacksAndMessages(null)
            AllAppConfig.saveAgreement(false)
            AllScanAC.getInstance().push = false
            AllScanResultUtils.clearHistory()
            ActivityUtil.getInstance().popAllActivity()
        }
    }

    /**
     * The view ids used throughout initView resolve against this layout.
     */
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_protect_sup
    }

}
