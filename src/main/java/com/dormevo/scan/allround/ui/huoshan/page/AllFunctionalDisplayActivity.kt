/*
 * Shows an introduction page for one photo feature, chosen by the integer extra "contentType" (11
 * to 18), by setting a title, a message and a Lottie animation from a matching assets folder. The
 * "immediate use" button runs a storage permission check. The first time, it records a flag in
 * AllMmkvUtil and asks the system through RxPermissions; later it only checks the current grant
 * state. Once permission is granted it opens AllSelectPictureBaseVMActivity with the same
 * contentType and finishes this page; otherwise a tip dialog offers to open settings. The
 * animation follows the lifecycle: it pauses in onPause, plays in onResume and is cancelled in
 * onDestroy.
 */
package com.dormevo.scan.allround.ui.huoshan.page

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.dialog.AllPermissionsTipDialog
import com.dormevo.scan.allround.ui.huoshan.camera.AllSelectPictureBaseVMActivity
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllPermissionUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

/**
 * 功能介绍
 */
class AllFunctionalDisplayActivity : BaseAllActivity() {
    /**
     * A new dialog is created on each showPermissionDialog call, and this field keeps only the
     * latest one.
     */
    var wmPermissionsDialog: AllPermissionsTipDialog? = null
    /**
     * Overwritten in initView from the extra and forwarded unchanged by toEditType. A value
     * outside 11..18, such as this default 1, matches no branch, so the layout's own title, text
     * and animation stay.
     */
    var intentType = 1

    //所需要的权限
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )



    /**
     * The Disposable returned by subscribe is not kept, and this annotation silences the lint
     * warning about that.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {

        // The flag is written before the request is made, so once it reads true, every later tap
        // takes the else branch and never asks the system again from here.
        if (!AllMmkvUtil.getBoolean("isHomeFragmentReqPer")) {
            AllMmkvUtil.set("isHomeFragmentReqPer", true)

            val per = RxPermissions(this)
            // requestEachCombined emits one Permission for both entries: granted only if all are
            // granted, and shouldShowRequestPermissionRationale true if any denied one may still
            // be asked.
            per.requestEachCombined(*storagePermissions)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (permission.granted) {
                            toEditType()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            showPermissionDialog()
                        } else {
                            showPermissionDialog()
                        }
                    }
                })

        } else {
            //判断是否所有权限都是允许的状态
            if (AllPermissionUtil.isGran(storagePermissions, this)) {
                toEditType()
            } else {
                showPermissionDialog()
            }
        }

    }


    private fun showPermissionDialog() {
        wmPermissionsDialog = AllPermissionsTipDialog(this)
        // Confirming only opens system settings; nothing here rechecks the grant on return, so the
        // user must tap the button again to continue.
        wmPermissionsDialog!!.setOnSelectButtonListener(object : AllPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                AllPermissionUtil.GoToSetting(this@AllFunctionalDisplayActivity)
            }
        })

        wmPermissionsDialog!!.show()
    }


    private fun toEditType() {
        // Forwards the feature type, sets isCameraToGallery to false, and finishes this page so
        // that Back from the picker does not return here.
        val intent = Intent(this@AllFunctionalDisplayActivity, AllSelectPictureBaseVMActivity::class.java)
        intent.putExtra("contentType", intentType)
        intent.putExtra("isCameraToGallery", false)
        startActivity(intent)
        finish()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_functional_display
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val status_bar = findViewById<LinearLayout>(R.id.ll_functional_display_all)
        AllStatusBarUtil.setPaddingSmart(this, status_bar)


        val intent = intent
        // All content setup and both button handlers sit inside this check, so with a null intent
        // the page would show only its layout defaults and the buttons would do nothing.
        if (intent != null) {

            intentType = intent.getIntExtra("contentType", 1)
            // Each branch fills the same three views. imageAssetsFolder is set before setAnimation
            // so the composition looks for its images in that folder; for example, 14 loads
            // display_nlbh/images together with display_nlbh/data.json.
            when (intentType) {
                11 -> {//漫画脸
                    findViewById<TextView>(R.id.functional_display_title).text = "漫画脸"
                    findViewById<TextView>(R.id.functional_display_message).text = "一键生成专属你的漫画神颜"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_mhl/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_mhl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                12 -> {//老照片
                    findViewById<TextView>(R.id.functional_display_title).text = "老照片修复"
                    findViewById<TextView>(R.id.functional_display_message).text = "无损修复高清画质，还原你记忆中的色彩"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_lzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_lzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                13 -> {//智能变美
                    findViewById<TextView>(R.id.functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_znbm/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_znbm/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                14 -> {//人像年龄变换
                    findViewById<TextView>(R.id.functional_display_title).text = "人像年龄变换"
                    findViewById<TextView>(R.id.functional_display_message).text = "时光穿梭机，搭乘AI算法遇见不同时期的你"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_nlbh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_nlbh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                15 -> {//活照片
                    findViewById<TextView>(R.id.functional_display_title).text = "活照片"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能图片插帧功能，让你的图片“动”起来"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_hzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_hzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                16 -> {//人像抠图
                    findViewById<TextView>(R.id.functional_display_title).text = "人像抠图"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能抠图，发丝级细节处理"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxkt/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxkt/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                17 -> {//人像融合
                    findViewById<TextView>(R.id.functional_display_title).text = "人像融合"
                    findViewById<TextView>(R.id.functional_display_message).text = "趣味玩法 秒变人脸"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxrh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxrh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                18 -> {//百变发型
                    findViewById<TextView>(R.id.functional_display_title).text = "百变发型"
                    findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_bbfx/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_bbfx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
            }


            val image_back = findViewById<ImageView>(R.id.functional_display_back)
            AllRxUtils.doubleClick(image_back, object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    finish()
                }

            })

            val nextTxt = findViewById<TextView>(R.id.tv_functional_display_immediate_use)
            // Every tap reruns the whole permission flow, so a user who granted access in settings
            // gets through on the next tap.
            AllRxUtils.doubleClick(nextTxt, object : AllRxUtils.OnEvent {
                override fun onEventClick() {
                    //强制获取读，写权限
                    checkAndRequestPermission()
                }
            })


        }


    }


    override fun onDestroy() {
        super.onDestroy()

        // Cancels any running playback so the animation does not keep going after the activity is
        // gone.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Paused here and played again in onResume, also after a pause without a stop, such as a
        // partially covering window.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        // playAnimation starts from the beginning, so after a pause the animation restarts rather
        // than continuing. On first start this also runs right after initView, which has already
        // begun playback for a known contentType.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }
}
