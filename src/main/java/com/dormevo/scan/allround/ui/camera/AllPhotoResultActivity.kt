/*
 * Builds the result text from the intent. typeResult picks a title and the serializable extra to
 * read, each branch appends display lines, and the lines are joined one per row into tv_result. An
 * optional image extra is loaded with Glide and made visible. Every exit path sets a result code
 * before finishing.
 */
package com.dormevo.scan.allround.ui.camera

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.CarIdentyResponse
import com.dormevo.scan.allround.bean.RedWineResponse
import com.dormevo.scan.allround.bean.SealIdentyResponse
import com.dormevo.scan.allround.bean.WordsResponse
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.util.AllStatusBarUtil
import kotlinx.android.synthetic.main.duod_activity_photo_result.*

/**
 * Shows one recognition result. typeResult: 0 red wine, 1 business licence, 2 car, 3 seal.
 * Answers 778 to save the pages, 779 to close without saving, 599 on back (stay on the preview).
 */
class AllPhotoResultActivity : BaseAllActivity() {

    override fun setLayoutId(): Int = R.layout.duod_activity_photo_result

    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, rl_top)
        val lines = mutableListOf<String>()
        // A typeResult outside 0..3 sets no title and no lines. Within a branch, a missing or
        // wrong-typed extra fails the as? cast, so only the title is shown.
        when (intent.getIntExtra("typeResult", 0)) {
            0 -> {
                tv_title.text = "红酒识别"
                (intent.getSerializableExtra("redWineResult") as? RedWineResponse.WineResult)?.run {
                    lines += listOf("名称：$wineNameCn", "英文名：$wineNameEn", "国家：$countryCn", "产区：$regionCn",
                        "酒庄：$wineryCn", "类型：$classifyByColor", "葡萄：$grapeCn", "介绍：$description")
                }
            }
            1 -> {
                tv_title.text = "营业执照核验"
                (intent.getSerializableExtra("businessLicenseResult") as? Map<*, *>)?.forEach { (k, v) ->
                    lines += "$k：${(v as? WordsResponse)?.words ?: ""}"
                }
            }
            2 -> {
                tv_title.text = "车辆识别"
                (intent.getSerializableExtra("carResult") as? CarIdentyResponse)?.result?.forEach {
                    // For example, name A with a null year and score 0.9312 gives "A（）  0.93".
                    lines += "${it.name}（${it.year ?: ""}）  ${"%.2f".format(it.score)}"
                }
            }
            3 -> {
                tv_title.text = "印章识别"
                (intent.getSerializableExtra("sealResult") as? SealIdentyResponse)?.result?.forEach {
                    // Each seal adds its major text, then every minor text, as separate lines,
                    // skipping null words.
                    lines += listOfNotNull(it.major?.words) + (it.minor?.mapNotNull { m -> m.words } ?: emptyList())
                }
            }
        }
        tv_result.text = lines.joinToString("\n")
        intent.getStringExtra("image")?.let {
            iv_result.visibility = View.VISIBLE
            Glide.with(this).load(it).into(iv_result)
        }
        // Routes through onBackPressed so the back arrow and the system back both answer 599.
        iv_back.setOnClickListener { onBackPressed() }
        tv_save.setOnClickListener { setResult(778); finish() }
        tv_close.setOnClickListener { setResult(779); finish() }
    }

    override fun initData() {
    }

    override fun onBackPressed() {
        setResult(599)
        finish()
    }
}
