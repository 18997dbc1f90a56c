/*
 * Runs the cooling screen as a chain of CountDownTimer stages. Each stage is started through
 * startTimer, whose type picks what onFinish does next. If the stored start_cooling_time is under
 * 30 minutes old, only the animation shows, and a 3-second type 1 timer opens the finish screen
 * with type 0. Otherwise getAppList collects up to 24 non-system app icons, and a 2-second type 3
 * timer calls scanProces. scanProces loads 14 steps into cpus, and its 14-second type 2 timer
 * ticks them off, saves the time, returns result 301 and opens the finish screen with type 1.
 */
package com.dormevo.scan.allround.ui.phonecool

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllStatusBarUtil

import kotlinx.android.synthetic.main.activity_phone_cooling.*

import java.util.Date

/**
 * 手机降温
 */
class AllPhoneCoolingActivity :BaseAllActivity() {

    /**
     * Holds only the latest timer: each stage overwrites it, and onDestroy cancels through it.
     */
    var cdTimer: CountDownTimer? = null

    override fun setLayoutId(): Int = R.layout.activity_phone_cooling


    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, rl_cooling)
        // 1800000 ms is 30 minutes, the same window the fragment uses for its colors; a run inside
        // it skips the app scan and the step list entirely.
        if (Date().time - AllMmkvUtil.getLong("start_cooling_time") < 1800000) {
            al_scan.visibility = View.GONE
            lav_cooling.visibility = View.VISIBLE
            tv_cooling_one.visibility = View.VISIBLE
            tv_cooling_two.visibility = View.VISIBLE
            startTimer(3000, 1)
        } else {
            al_scan.visibility = View.VISIBLE
            lav_cooling.visibility = View.GONE
            tv_cooling_one.visibility = View.GONE
            tv_cooling_two.visibility = View.GONE
            getAppList()
        }
    }

    override fun initData() {

    }

    /**
     * Left empty so Back does nothing; the screen closes only through a timer's onFinish.
     */
    override fun onBackPressed() {

    }

    var appIcons = mutableListOf<Drawable>()
    private val mAdapter by lazy { AllAppListAdapter(this) }

    private fun getAppList() {
        tv_scan_tip.text = "正在扫描中"
        ry_app.adapter = mAdapter
        mAdapter.setNewInstance(appIcons)
        var list: List<PackageInfo> = packageManager.getInstalledPackages(0)
        for (i in list) {
            //跳过系统应用
            if (i.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) continue;
            val icon = i.applicationInfo.loadIcon(packageManager);
            // The size check comes before add, so at most 24 icons are kept; with 30 eligible
            // apps, the loop breaks on the 25th.
            if(appIcons.size == 24){
                break
            }
            appIcons.add(icon)
            mAdapter.notifyDataSetChanged()

        }
        tv_scan_tip.text = "正在清理运行程序"
        tV_scan_progress.text = "20%"
        // This 2-second type 3 timer hands off to scanProces, whose own timer then replaces
        // cdTimer.
        startTimer(2000, 3)


    }

    private fun scanProces() {
        tv_scan_tip.text = "手机CPU硬件降温"
        ry_app.visibility = View.GONE
        ry_phone_cpu.visibility = View.VISIBLE
        // Exactly 14 steps are added here, indices 0 to 13, matching the 14 in the type 2 tick
        // arithmetic; only the first starts marked complete.
        cpus.add(
            AllPhoneCpuScanBean(
                "正在初始化手机内存控制程序", true
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "正在进行手机内存检测", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "The program began to work", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "phone menory performance test", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "Memory framents are finishing", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "Adjusting performance", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "Re acquisition memory data", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "正在初始化显示芯片散热程序", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "正在进行显示芯片检测", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "Display chip proofreading", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "Display chip performance test", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "Test are intelligent", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "The intelligent control", false
            )
        )
        cpus.add(
            AllPhoneCpuScanBean(
                "Re read the display chip data", false
            )
        )
        ry_phone_cpu.adapter = mPhohoCpuAdapter
        mPhohoCpuAdapter.setNewInstance(cpus)
        // 14000 ms with 1000 ms ticks gives about one tick per step.
        startTimer(14000, 2)

    }

    private val mPhohoCpuAdapter by lazy { AllPhohoCpuAdapter(this) }
    var cpus = mutableListOf<AllPhoneCpuScanBean>()
    private fun startTimer(mills: Long, type: Int) {
        // Captured by this call's onTick, so each startTimer call counts up again from 30.
        var progress = 30
        cdTimer = object : CountDownTimer(mills, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (type == 2) {
                    // Turns remaining time into a step index: with 9000 ms left, i = 14 - 9 = 5.
                    // Integer division rounds the seconds down, so a tick slightly under a whole
                    // second gives a higher i.
                    val i = 14 - (millisUntilFinished / 1000).toInt()
                    // i cannot go below 0 because at most 14000 ms remain; this bound keeps
                    // cpus[i] within its 14 entries.
                    if (i < 14) {
                        if (i == 3) {
                            tV_scan_progress.text = "25%"
                        } else if (i == 6) {
                            tV_scan_progress.text = "30%"
                        } else if (i > 6) {
                            // Each tick past step 6 adds 10, so if ticks 7 through 13 all fire,
                            // the text runs 40% up to 100%.
                            progress = progress + 10
                            tV_scan_progress.text = "$progress%"
                        }
                        cpus[i].isComplate = true
                        mPhohoCpuAdapter.notifyItemChanged(i)
                        ry_phone_cpu.smoothScrollToPosition(i)
                    }
                }
            }

            override fun onFinish() {
                // A timer that ends after the activity began closing must not start a new stage or
                // open another screen.
                if (isFinishing) {
                    return
                }
                if (type == 3) {
                    scanProces()
                } else if (type == 2) {
                    // Saving the time here makes the next visit, and the fragment's refreshUi,
                    // treat the phone as cooled for 30 minutes.
                    AllMmkvUtil.set("start_cooling_time",System.currentTimeMillis())
                    // 301 is the result code the fragment checks, together with its request code
                    // 300, before repainting.
                    setResult(301, Intent())
                    var intent = Intent(this@AllPhoneCoolingActivity, AllPhoneColingFinshActivity::class.java)
                    intent.putExtra("type",1)
                    startActivity(
                        intent
                    )
                    finish()
                } else {
                    // Reached for type 1, the recent-cooling path, which neither saves the time
                    // nor sets a result.
                    var intent = Intent(this@AllPhoneCoolingActivity, AllPhoneColingFinshActivity::class.java)
                    intent.putExtra("type",0)
                    startActivity(
                        intent
                    )
                    finish()
                }
            }
        }
        cdTimer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen destroyed mid-run (e.g. on rotation) must not tick on or open the finish screen.
        cdTimer?.cancel()
    }

}
