/*
 * Shows a set of captured page images for review and lets the user edit them before saving or
 * sending them for recognition. The "contentType" extra picks the title and which controls are
 * visible. Pages live in up to three path lists: photos, a watermarked marketPhotos and a staging
 * copyPhotos. All three are indexed by the ViewPager2's current item, so every crop, rotate,
 * delete or retake replaces or removes the entry at that index. Recognition results arrive through
 * ZMCameraViewModel LiveData and open AllPhotoResultActivity with request 777. A 778 or 779 reply
 * finishes this screen with result 999, and 778 also stores the pages as a FileDaoBean first.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllPhotoPreviewAdapter
import com.dormevo.scan.allround.bean.CarIdentyResponse
import com.dormevo.scan.allround.bean.RedWineResponse
import com.dormevo.scan.allround.bean.SealIdentyResponse
import com.dormevo.scan.allround.bean.WordsResultBean
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.dormevo.scan.allround.dialog.AllIKnowTipDialog
import com.dormevo.scan.allround.dialog.AllIdentifyTextDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ext.drawTextToBitmap
import com.dormevo.scan.allround.ext.readPictureDegree
import com.dormevo.scan.allround.ext.rotaingImageView
import com.dormevo.scan.allround.ext.rotateBitmap
import com.dormevo.scan.allround.ext.saveBitmap
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.ui.zmscan.AllFileUtilSup
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.bumptech.glide.Glide
import com.google.gson.Gson

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Screen state is kept in public fields so that the separate listener and observer classes given
 * `this` below can read and change it.
 */
class AllPhotoPreviewActivity : BaseAllVMActivity<ZMCameraViewModel>() {


    /**
     * Lazy, so the adapter is only built once `this` is a fully created activity; it shows either
     * photos.paths or, in card mode, copyPhotos.paths.
     */
    val mAdapter: AllPhotoPreviewAdapter by lazy { AllPhotoPreviewAdapter(this) }
    /**
     * The pages passed in by the "photos" extra; it stays null if the extra is missing, and then
     * most buttons below do nothing or fail on `!!`.
     */
    var photos: Photo? = null
    /**
     * Staging copy of the page list, used only in the two-card layout. Rotations go here first and
     * are copied back to photos or marketPhotos only on confirm.
     */
    var copyPhotos: Photo? = null
    /**
     * Defaults to 0 when the extra is absent; the values 0–5, 7 and 8 each get their own title and
     * button set in initView.
     */
    var contentType = 0
    var cardType: String? = null
    var editContentDialog: AllEditContentDialog? = null
    /**
     * Pager index saved when a retake starts, so the page returned by the camera replaces the page
     * that was on screen at the time of the tap.
     */
    var aginIndex = 0
    /**
     * When non-null, crop and rotate read the current page from this list, and crop, rotate and
     * retake also write the new file into it alongside photos.
     */
    var marketPhotos: Photo? = null
    /**
     * The list handed to AllIdentifyTextDialog when that dialog is first created.
     */
    var identifyText: MutableList<WordsResultBean> = java.util.ArrayList<WordsResultBean>()
    /**
     * Set from the "isEdit" extra; when true the delete button is hidden, so pages of an existing
     * record can't be removed here.
     */
    var isEdit = false
    /** The recognised card text that PhotoPreviewOnEventListener gathers for the stored record. */
    var resultText = ""

    override fun initVM(): ZMCameraViewModel {
        return getViewModel()
    }

    /**
     * Reads the extras, sets the title and controls for contentType, binds the pager, and wires
     * every button; the when-blocks depend on contentType and cardType being read first.
     */
    override fun initView(savedInstanceState: Bundle?) {
        AllStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        intent?.let {
            photos = it.getParcelableExtra("photos")
            contentType = it.getIntExtra("contentType", 0)
            cardType = it.getStringExtra("cardType")
            isEdit = it.getBooleanExtra("isEdit", false)
            if (isEdit) {
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        // Types 3, 4, 7 and 8 turn the top-right text into a retake button; these are the same
        // types that get the single immediate-action button further down.
        if (contentType == 3 || contentType == 4 || contentType == 7 || contentType == 8) {
            findViewById<TextView>(R.id.tv_right).text = "重拍"
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                // The retake runs only inside the callback handed to hasGoldCount, and it records
                // aginIndex before launching the camera with request 600 and a single-shot flag.
                hasGoldCount({
                    aginIndex = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                    startActivityForResult(Intent(this, AllCameraNewActivity::class.java).putExtra("isagin",
                            1).putExtra("isSelectorqNumber", 1).putExtra("contentType", contentType), 600)
                })
            }
        }
        // Type 6 and unknown values leave the layout's default title.
        when (contentType) {
            0 -> findViewById<TextView>(R.id.tv_title).text = "文档扫描"
            1 -> findViewById<TextView>(R.id.tv_title).text = "证件扫描"
            2 -> findViewById<TextView>(R.id.tv_title).text = "文字识别"
            3 -> findViewById<TextView>(R.id.tv_title).text = "红酒识别"
            4 -> findViewById<TextView>(R.id.tv_title).text = "营业执照核验"
            5 -> findViewById<TextView>(R.id.tv_title).text = "格式转换"
            7 -> findViewById<TextView>(R.id.tv_title).text = "车辆识别"
            8 -> findViewById<TextView>(R.id.tv_title).text = "印章识别"
        }
        // Keeps one page on each side of the current one bound, so the neighbouring images are
        // ready when the user swipes.
        findViewById<ViewPager2>(R.id.imgs_viewpager).offscreenPageLimit = 1
        photos?.let { photo ->
            findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = mAdapter
            mAdapter.setNewInstance(photo.paths)
            // Starts the counter at the first page; onPageSelected keeps it current afterwards.
            // With three pages it reads "1/3".
            findViewById<TextView>(R.id.tv_photo_number).text = "1/" + photo.paths!!.size
        }
        when (contentType) {
            0 -> {
            }
            1 -> {
                // Type 1 needs a non-null cardType because of `!!`. Only the listed two-sided card
                // kinds switch to the two-image layout; any other card type keeps the pager.
                if (cardType!!.contains("身份证") || cardType!!.contains("户口本(双拼)") || cardType!!.contains(
                                "卡证(双拼)")) {
                    // A new ArrayList, so rotations staged in copyPhotos leave photos.paths alone
                    // until the user confirms.
                    var list = ArrayList<String>()
                    list.addAll(photos!!.paths!!)
                    copyPhotos = Photo(list,
                            photos!!.type,
                            photos!!.title,
                            cardType?:"",
                            0,
                            photos!!.creatTime)
                    // Must run while photos is set, since it loads the first two paths into iv_one
                    // and iv_two; the adapter is then pointed at the staging list.
                    showCardTwo()
                    copyPhotos?.let {
                        mAdapter.setNewInstance(it.paths)
                    }
                }
            }
            // Verification-only mode: crop, retake, watermark and complete are hidden and one
            // button runs the check.
            4 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即核验"
            }
            // Types 5 and 2 get rotate, crop and the "next" button instead of the complete button;
            // only type 5 keeps the retake button.
            5 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪图片"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complte_dui).visibility = View.GONE
            }
            3 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即识别"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪图片"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complte_dui).visibility = View.GONE
            }
            7 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即识别"
            }
            8 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即识别"
            }
        }
        findViewById<ViewPager2>(R.id.imgs_viewpager).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
            // The counter and arrow states always use photos.paths.size, even when the adapter
            // shows copyPhotos. Example with 3 pages: position 0 gives "1/3" with only next
            // enabled, position 2 gives "3/3" with only back enabled, and a single page disables
            // both.
            override fun onPageSelected(position: Int) {
                photos?.let { photo ->
                    val i = position + 1
                    findViewById<TextView>(R.id.tv_photo_number).text = "" + i + "/" + photo.paths!!.size
                    if (photo.paths!!.size == 1) {
                        findViewById<ImageView>(R.id.iv_next_photo).setEnabled(false)
                        findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_grey)
                        findViewById<ImageView>(R.id.iv_back_photo).setEnabled(false)
                        findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo_grey)
                    } else if (i == 1) {
                        findViewById<ImageView>(R.id.iv_back_photo).setEnabled(false)
                        findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo_grey)
                        findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
                        findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo)
                    } else if (i == photo.paths!!.size) {
                        findViewById<ImageView>(R.id.iv_next_photo).setEnabled(false)
                        findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_grey)
                        findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
                        findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo)
                    } else {
                        findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
                        findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo)
                        findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
                        findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo)
                    }
                }
            }
        })
        // The page callback disables this arrow on the first page and the next arrow on the last,
        // which keeps these steps in range.
        findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1
        }
        findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
        }
        // Removes the current page from photos and, when they are long enough, from copyPhotos and
        // marketPhotos at the same index, so the three lists stay aligned.
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            photos?.let {
                if (it.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    it.paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    copyPhotos?.let {ct->
                        if (ct.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                            ct.paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                        }
                    }
                    marketPhotos?.let {ct->
                        if (ct.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                            ct.paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                    // Deleting the last remaining page closes the screen instead of leaving an
                    // empty pager.
                    if (it.paths!!.size == 0) {
                        findViewById<TextView>(R.id.tv_photo_number).text = "0/0"
                        finish()
                    } else {
                        // The pager may still hold the old index after a removal, so it is
                        // clamped. Deleting the third of three pages leaves currentItem 2,
                        // coerceAtMost(1) gives 1, and the counter reads "2/2".
                        findViewById<TextView>(R.id.tv_photo_number).text = (findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem.coerceAtMost(it.paths!!.size - 1) + 1).toString() + "/" + it.paths!!.size
                        // index stays 0, so the first remaining page loads into iv_one and each
                        // later page loads into iv_two in turn; iv_two ends with the request for
                        // the last page.
                        var index = 0
                        photos!!.let { p ->
                            for (i in p.paths!!.indices) {
                                if (i == index) {
                                    Glide.with(this@AllPhotoPreviewActivity).load(p.paths!!.get(i))
                                            .into(findViewById(R.id.iv_one))
                                } else {
                                    Glide.with(this@AllPhotoPreviewActivity).load(p.paths!!.get(i))
                                            .into(findViewById(R.id.iv_two))
                                }
                            }
                        }
                    }
                }
            }
        }
        // These buttons are handled by separate event classes that receive this activity and work
        // on its public fields.
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_agin_shoot), CardRetakeEventListener(this))
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_wate_matermark), WaterMarkEvent(this))
        // Copies photos.qrtext as plain text under the label "Label". Nothing is copied and no
        // toast shows when photos or its qrtext is null.
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_copy), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let { photo ->
                    photo.qrtext?.let { qrText ->
                        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText("Label", qrText)
                        cm.setPrimaryClip(mClipData)
                        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_export), ExportEvent(this))
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_corp_photo), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(true)
            }
        })
        AllRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_corp_colse), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(false)
            }
        })
        AllRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_corp_complate), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                // Crops the bitmap inside the overlay's frame rectangle, in the coordinates
                // CropView uses for the image it loaded in showCorp(true).
                val bm = findViewById<CropView>(R.id.crop_view).crop(findViewById<FrameOverlayView>(R.id.overlay_view)
                        .frameRect)
                // A null crop leaves the crop panel open; any non-null crop closes it, whether or
                // not the save succeeds.
                if (bm != null) {
                    // The millisecond timestamp in the name gives each saved edit its own file, so
                    // the adapter sees a new path rather than an overwritten one.
                    val file = AllFileUtilSup.getSaveFile(this@AllPhotoPreviewActivity,
                            System.currentTimeMillis().toString() + ".png")
                    val saveFile = saveBitmap(bm, file)
                    // Both lists point to the cropped file only after a successful save. On
                    // failure, the paths and the on-screen page are unchanged.
                    if (saveFile) {
                        bm.recycle()
                        marketPhotos?.let { it.paths!!.set(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                file.absolutePath) }
                        photos!!.let { it.paths!!.set(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                file.absolutePath) }
                        mAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    }
                    showCorp(false)
                }
            }
        })
        // The EXIF rotation is applied first, so the -90 turn is relative to the upright image.
        // The page shown (the watermarked one, if any) is rotated and saved as a new timestamped
        // PNG; as with a crop, both lists point at it, and only if the save succeeds.
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                (marketPhotos ?: photos)?.let {
                    // An empty list skips the whole rotation; the index below assumes the pager's
                    // current item is inside the list.
                    if (it.paths!!.size > 0) {
                        val bitmapOption = BitmapFactory.Options()
                        var bitmap = BitmapFactory.decodeFile(it.paths!!.get(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem), bitmapOption)
                        val degree = readPictureDegree(it.paths!!.get(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)) //获取图片的旋转角度
                        if (degree != 0) { //如果旋转角度不为0，则将图片旋正
                            bitmap = rotateBitmap(bitmap, degree)
                        }
                        if (bitmap != null) {
                            bitmap = rotaingImageView(-90, bitmap)
                            if (bitmap != null) {
                                val file = AllFileUtilSup.getSaveFile(this@AllPhotoPreviewActivity,
                                        System.currentTimeMillis().toString() + ".png")
                                val saveFile = saveBitmap(bitmap, file)
                                if (saveFile) {
                                    bitmap.recycle()
                                    // When marketPhotos is null, `it` is photos itself, so this
                                    // line and the next write the same path into the same list.
                                    it.paths!!.set(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                            file.absolutePath)
                                    photos!!.paths!!.set(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                            file.absolutePath)
                                    mAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                                }
                            }
                        }
                    }
                }
            }
        })
        // Shown only in the two-card layout. It takes a new copy of the watermarked pages if there
        // are any, otherwise of the plain pages, then shows that copy in the pager with the rotate
        // controls. It relies on copyPhotos having been created in the card branch of initView.
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left_one), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos != null) {
                    var list = ArrayList<String>()
                    list.addAll(marketPhotos!!.paths!!)
                    copyPhotos!!.paths = list
                } else {
                    var list = ArrayList<String>()
                    list.addAll(photos!!.paths!!)
                    copyPhotos!!.paths = list
                }
                mAdapter.setNewInstance(copyPhotos!!.paths)
                showLeftTwo()
            }
        })
        // Leaves the rotate view without copying anything back, so rotations staged in copyPhotos
        // don't reach photos or marketPhotos.
        AllRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_left_colse), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                closeLeftTwo()
            }
        })
        // Commits the staged rotations by giving marketPhotos, or photos when there is no
        // watermark list, a new copy of copyPhotos.paths. It then reloads the two card images. The
        // `get(0)` needs at least one page, and iv_two is hidden when fewer than two remain.
        AllRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_left_complate), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos != null) {
                    var list = ArrayList<String>()
                    list.addAll(copyPhotos!!.paths!!)
                    marketPhotos!!.paths = list
                    Glide.with(this@AllPhotoPreviewActivity).load(marketPhotos!!.paths!!.get(0)).into(findViewById(R.id.iv_one))
                    if (marketPhotos!!.paths!!.size >= 2) {
                        Glide.with(this@AllPhotoPreviewActivity).load(marketPhotos!!.paths!!.get(1)).into(findViewById(R.id.iv_two))
                    } else {
                        findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                    }
                } else {
                    var list = ArrayList<String>()
                    list.addAll(copyPhotos!!.paths!!)
                    photos!!.paths = list
                    Glide.with(this@AllPhotoPreviewActivity).load(photos!!.paths!!.get(0)).into(findViewById(R.id.iv_one))
                    if (photos!!.paths!!.size >= 2) {
                        Glide.with(this@AllPhotoPreviewActivity).load(photos!!.paths!!.get(1)).into(findViewById(R.id.iv_two))
                    } else {
                        findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                    }
                }
                closeLeftTwo()
            }
        })
        // Rotates only the staged copy, in the same way as the single-page rotate above: EXIF
        // correction first, then -90. Nothing in photos or marketPhotos changes until the confirm
        // button.
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left_one_action), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                copyPhotos?.let {
                    if (it.paths!!.size > 0) {
                        val bitmapOption = BitmapFactory.Options()
                        var bitmap = BitmapFactory.decodeFile(it.paths!!.get(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem), bitmapOption)
                        val degree = readPictureDegree(it.paths!!.get(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)) //获取图片的旋转角度
                        if (degree != 0) { //如果旋转角度不为0，则将图片旋正
                            bitmap = rotateBitmap(bitmap, degree)
                        }
                        if (bitmap != null) {
                            bitmap = rotaingImageView(-90, bitmap)
                            if (bitmap != null) {
                                val file = AllFileUtilSup.getSaveFile(this@AllPhotoPreviewActivity,
                                        System.currentTimeMillis().toString() + ".png")
                                val saveFile = saveBitmap(bitmap, file)
                                if (saveFile) {
                                    bitmap.recycle()
                                    it.paths!!.set(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                            file.absolutePath)
                                    // A full refresh, because in this mode the adapter's data is
                                    // the copyPhotos list that was just changed.
                                    mAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        })
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_immediate_verification),
                PhotoPreviewOcrEvent(this))
        // The complete button is handed to PhotoPreviewCompleteEvent; the types 3, 4, 7 and 8 hide
        // it in favour of the immediate button on the line before.
        AllRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ly_complte), PhotoPreviewCompleteEvent(this))
    }

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_photo_preview
    }

    override fun initData() {}

    /**
     * Draws text onto a page and stores the result as marketPhotos[index]. Needs photos and
     * marketPhotos to have at least one path, and marketPhotos.paths to have `index`. Returns true
     * only when the marked image was saved.
     */
    fun addMarket(bitmap: Bitmap, text: String, index: Int): Boolean {
        // The source bitmap is recycled only if drawing succeeded. When drawTextToBitmap returns
        // null the caller still owns `bitmap`.
        val markedBitmap = drawTextToBitmap(this, bitmap, text)
        if (markedBitmap != null) {
            bitmap.recycle()
            // The index in the name keeps files from the same millisecond apart: timestamp T gives
            // "T_0.png" and "T_1.png" for pages 0 and 1.
            val file = AllFileUtilSup.getSaveFile(this, System.currentTimeMillis().toString() + "_" + index + ".png")
            Log.v("fiflepath", photos!!.paths!!.get(0))
            Log.v("fiflepathMarket", marketPhotos!!.paths!!.get(0))
            if (saveBitmap(markedBitmap, file)) {
                marketPhotos!!.paths!!.set(index, file.absolutePath)
                Log.v("fiflepath", photos!!.paths!!.get(0))
                Log.v("fiflepathMarket", marketPhotos!!.paths!!.get(0))
                return true
            }
            // On a failed save the marked copy is freed here and marketPhotos keeps its previous
            // path.
            markedBitmap.recycle()
        }
        return false
    }

    /**
     * Returns from the rotate view to the two-card layout: hides the pager and rotate bar and
     * brings back the card images and bottom bar.
     */
    private fun closeLeftTwo() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * Builds a non-folder, level-0 record with the current time, contentType and the cardType (or
     * an empty string). The pages stored are the paths in photos, not those in marketPhotos. Does
     * nothing when photos is null.
     */
    private fun insertFile() {
        photos?.let {
            updateProgress(0)
            var fileDaoBean = FileDaoBean()
            var cTime = System.currentTimeMillis()
            fileDaoBean.isFolder = false
            fileDaoBean.title = it.title
            fileDaoBean.creatTime = cTime
            fileDaoBean.level = 0
            fileDaoBean.type = contentType
            fileDaoBean.cardType = cardType?:""
            var imageList = ArrayList<String>()
            // For an empty list the range 0..-1 has no steps, so images is stored as the JSON
            // "[]". Otherwise progress goes 0, 1, …, N for N pages.
            for (i in 0..it.paths!!.size - 1) {
                imageList.add(it.paths!!.get(i))
                updateProgress(i + 1)
            }
            // Gson writes the paths as a JSON array of strings, e.g. ["/a.png","/b.png"] for two
            // pages.
            fileDaoBean.images = Gson().toJson(imageList)
            mViewModel.insertFile(fileDaoBean, "save_insert")
        }
    }

    /**
     * The same confirm dialog serves the top-left back icon and the system back key; only its
     * confirm button finishes the activity.
     */
    fun showBackTip() {
        // The dialog is created once and kept; the listener, title and text are applied again on
        // every call, so the reused instance always shows the back prompt.
        if (commonTipDialog == null) {
            commonTipDialog = AllCommonTipDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog?.setConfirmListen(object : AllCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                this@AllPhotoPreviewActivity.finish()
            }
        })
        commonTipDialog?.show()
        commonTipDialog?.setTitle("提示")
        commonTipDialog?.setContentText("返回将放弃已拍摄页面，确认返回吗？")
    }

    var dialogGX: AllProgressDialog? = null
    var commonTipDialog: AllCommonTipDialog? = null

    /**
     * Updates the progress dialog only while it exists and is showing, and always against
     * photos.paths.size as the total. With three pages, insertFile reports 0/3, 1/3, 2/3 and 3/3.
     */
    fun updateProgress(i: Int) {
        if (dialogGX != null && dialogGX!!.dialog != null && dialogGX!!.dialog!!.isShowing) {
            dialogGX?.updateProgress(i, photos!!.paths!!.size)
        }
    }

    /**
     * Each recognition result either opens AllPhotoResultActivity with request 777, whose reply is
     * handled in onActivityResult, or shows a "no result" toast. The progress dialog is dismissed
     * in both cases.
     */
    override fun startObserve() {
        mViewModel.redWineData.observe(this, object : Observer<RedWineResponse> {
            override fun onChanged(redWineResponse: RedWineResponse?) {
                if (redWineResponse?.result != null) {
                    // typeResult 0 carries only the wine result object; the car and seal branches
                    // below use 2 and 3 and also pass the first page path as "image".
                    startActivityForResult(Intent(this@AllPhotoPreviewActivity, AllPhotoResultActivity::class.java).putExtra("typeResult",
                            0).putExtra("redWineResult", redWineResponse.result),
                            777)
                } else {
                    AllToastUtils.showShort("无识别结果")
                }
                dialogGX?.let {
                    it.dismiss()
                }
            }
        })
        // Business-licence results are handled by a separate observer class that receives this
        // activity.
        mViewModel.businessLicenseData.observe(this, PhotoPreviewBusinessLicenseObserver(this))
        mViewModel.carIdentyData.observe(this, object : Observer<CarIdentyResponse> {
            override fun onChanged(response: CarIdentyResponse?) {
                if (response?.result != null) {
                    // Passes the whole response rather than just its result; photos?.paths!! still
                    // throws if photos.paths is null.
                    startActivityForResult(Intent(this@AllPhotoPreviewActivity, AllPhotoResultActivity::class.java).putExtra("typeResult",
                            2).putExtra("image", photos?.paths!!.get(0)).putExtra("carResult", response),
                            777)
                } else {
                    AllToastUtils.showShort("无识别结果")
                }
                dialogGX?.let {
                    it.dismiss()
                }
            }
        })
        mViewModel.sealIdentyData.observe(this, object : Observer<SealIdentyResponse> {
            override fun onChanged(response: SealIdentyResponse?) {
                if (response?.result != null) {
                    startActivityForResult(Intent(this@AllPhotoPreviewActivity, AllPhotoResultActivity::class.java).putExtra("typeResult",
                            3).putExtra("image", photos?.paths!!.get(0)).putExtra("sealResult", response),
                            777)
                } else {
                    AllToastUtils.showShort("无识别结果")
                }
                dialogGX?.let {
                    it.dismiss()
                }
            }
        })
    }

    /**
     * true swaps the pager, page selector and bottom bar for the crop panel. It loads the current
     * page from marketPhotos when that exists, otherwise from photos, and skips loading if the
     * index is out of range. false restores the views and clears the CropView with a null path.
     */
    private fun showCorp(isCorp: Boolean) {
        if (isCorp) {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.VISIBLE
            marketPhotos?.let { marked ->
                if (marked.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(marked.paths!!.get(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem))
                }
            } ?: run {
                photos!!.let { photo ->
                    if (photo.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                        findViewById<CropView>(R.id.crop_view).setFilePath(photo.paths!!.get(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem))
                    }
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.GONE
            findViewById<CropView>(R.id.crop_view).setFilePath(null)
        }
    }

    private var identifyTextDialog: AllIdentifyTextDialog? = null
    /**
     * The dialog is built with identifyText the first time only, while the select listener is
     * replaced on every call so it carries the latest `type`.
     */
    fun showIdentifyTextDialog(type: Int) {
        if (identifyTextDialog == null) {
            identifyTextDialog = AllIdentifyTextDialog(this, identifyText)
        }
        identifyTextDialog?.showDialog(supportFragmentManager)
        identifyTextDialog?.setOnSelectButtonListener(PhotoPreviewIdentifyTextListener(this, type))
    }

    var knowTipDialog: AllIKnowTipDialog? = null

    /**
     * Two-card layout: shows the first page in iv_one and, if present, the second in iv_two. The
     * crop, retake and page-selector controls give way to the card rotate entry. Expects photos to
     * hold at least one path.
     */
    private fun showCardTwo() {
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        var index = 0
        Glide.with(this@AllPhotoPreviewActivity).load(photos!!.paths!!.get(index))
                .into(findViewById(R.id.iv_one))
        if (photos!!.paths!!.size >= 2) {
            Glide.with(this@AllPhotoPreviewActivity).load(photos!!.paths!!.get(1)).into(findViewById(R.id.iv_two))
        }
        findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_to_left_one).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * Opens the rotate view: the pager, bound to copyPhotos by the caller, and the page selector
     * are shown in place of the card images and bottom bar.
     */
    private fun showLeftTwo() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
    }

    /**
     * Handles three replies: retake (600/601), result screen with save (777/778) and result screen
     * without save (777/779). Any exception in this block is caught and discarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // The retake replaces the page at aginIndex with the camera's first returned path, in
            // photos and marketPhotos. copyPhotos keeps its old entry until tv_to_left_one
            // rebuilds it.
            if (requestCode == 600 && resultCode == 601) {
                data?.let {
                    // This local `photos` shadows the field, which is why the field is reached as
                    // this.photos below.
                    var photos: Photo = it.getParcelableExtra("photos")!!
                    if (photos.paths != null && photos.paths!!.size > 0) {
                        this.photos?.let {
                            it.paths!!.set(aginIndex, photos.paths!!.get(0))
                            marketPhotos?.let {
                                it.paths!!.set(aginIndex, photos.paths!!.get(0))
                            }
                            mAdapter.notifyItemChanged(aginIndex)
                        }
                    }
                }
            }
            // 778 saves the pages through insertFile before passing 999 back, so the caller sees
            // 999 only after the save has been started.
            if (requestCode == 777 && resultCode == 778) {
                insertFile()
                setResult(999)
                finish()
            }
            if (requestCode == 777 && resultCode == 779) {
                setResult(999)
                finish()
            }
        } catch (e: Exception) {
        }
    }
    /**
     * super is not called, so the back key only opens the confirm dialog, and the screen closes
     * only through its confirm button.
     */
    override fun onBackPressed() {
        showBackTip()
    }
}
