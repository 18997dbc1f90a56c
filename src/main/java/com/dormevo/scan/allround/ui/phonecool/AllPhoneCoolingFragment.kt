/*
 * Shows the temperature read from AllScanAC and colors the gauge by whether the last completed
 * cooling is under 30 minutes old. initView fills in the values, sends the cooling button to
 * AllPhoneCoolingActivity under request 300, then applies the colors. onActivityResult repaints
 * only when that activity returns 301. onHiddenChanged refreshes the numbers, but not the colors,
 * each time the fragment is shown again.
 */
package com.dormevo.scan.allround.ui.phonecool

import android.content.Intent

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.config.AllScanAC
import com.dormevo.scan.allround.ui.base.BaseAllFragment
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil

import kotlinx.android.synthetic.main.fragment_phone_cooling.*

import java.util.Date

class AllPhoneCoolingFragment : BaseAllFragment() {


    override fun setLayoutResId(): Int = R.layout.fragment_phone_cooling

    override fun initData() {
    }

    private fun refreshUi() {
        // Milliseconds since the stored start_cooling_time; 30 * 60 * 1000 is the same 1800000 ms
        // window the activity checks.
        val differ = Date().time - AllMmkvUtil.getLong("start_cooling_time")
        if (differ < 30 * 60 * 1000) {
            circle_progress.apply {
                backgroundCircleColor = resources.getColor(R.color.color_E6EDFE)
                progressColor = resources.getColor(R.color.color_593FFD)
            }
            iv_tem.setImageResource(R.mipmap.ic_tem_label_green)
            tv_temp_one.setTextColor(resources.getColor(R.color.color_593FFD))
            tv_temp_c.setTextColor(resources.getColor(R.color.color_593FFD))
            tv_to_cooling.setBackgroundResource(R.drawable.shape_phone_green_22)
        } else {
            circle_progress.apply {
                backgroundCircleColor = resources.getColor(R.color.color_FEF3E9)
                progressColor = resources.getColor(R.color.color_FA7A48)
            }
            iv_tem.setImageResource(R.mipmap.ic_tem_label)
            tv_temp_one.setTextColor(resources.getColor(R.color.color_FA7A48))
            tv_temp_c.setTextColor(resources.getColor(R.color.color_FA7A48))
            tv_to_cooling.setBackgroundResource(R.drawable.shape_phone_22)
        }
    }

    override fun initView() {
        AllStatusBarUtil.setPaddingSmart(requireContext(), rl_cool_top)
        showData()
        AllRxUtils.doubleClick(tv_to_cooling, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(Intent(requireActivity(), AllPhoneCoolingActivity::class.java), 300)
            }
        })

        refreshUi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the activity's type 2 finish sets 301, so a visit that took the recent-cooling path
        // leaves the colors as they were.
        if (requestCode == 300 && resultCode == 301) {
            refreshUi()
        }
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            showData()
        }
    }
    private fun showData() {
        tv_temp_one.text = "${AllScanAC.getInstance().tem.toInt()}"
        // The gauge gets twice the temperature: a reading of 38 sets progress to 76.
        circle_progress.setProgress(AllScanAC.getInstance().tem.toFloat() * 2, true)
        tv_tem_tip.text = "当前手机温度${AllScanAC.getInstance().tem.toInt()}°，降温可缓解手机发热"
    }

}
