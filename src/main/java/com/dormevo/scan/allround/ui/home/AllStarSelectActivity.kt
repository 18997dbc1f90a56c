/*
 * Shows a three-column grid of the entries in AllStarTools.list and saves the tapped choice in
 * MMKV before closing. Opening the screen sets isFirstHome to true, whatever the user does next.
 * Tapping an entry stores its position plus one as star_position, so the third cell stores 3, and
 * then finishes the activity.
 */
package com.dormevo.scan.allround.ui.home

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllStarSelectAdapter
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllStarTools
import com.dormevo.scan.allround.util.AllStatusBarUtil

import kotlinx.android.synthetic.main.duod_activity_star_select.*

class AllStarSelectActivity : BaseAllActivity() {
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_star_select
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Written when the screen opens, before and regardless of any selection, so even backing
        // out with iv_back leaves it set.
        AllMmkvUtil.set("isFirstHome", true)
        AllStatusBarUtil.setPaddingSmart(this, rl_top)//设置 状态栏高度
        AllStatusBarUtil.darkMode(this, true)//更改状态栏字体颜色
        iv_back.setOnClickListener {
            finish()
        }

        val starAdapter = AllStarSelectAdapter()

        // Stored 1-based, so the first cell saves 1 rather than 0.
        starAdapter.setOnItemClickListener { adapter, view, position ->
            AllMmkvUtil.set("star_position", position+1)
            adapter.notifyDataSetChanged()
            finish()
        }
        // Three columns per row with vertical scrolling, so cell positions run left to right, then
        // down.
        recyclerView.layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = starAdapter
        starAdapter.setNewInstance(AllStarTools.list)

    }

    override fun initData() {
    }
}
