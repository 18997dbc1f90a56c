/*
 * Restores one photo through a remote stretch-restore request and saves the result as a new file
 * record. The screen opens on the first path of the Photo passed in the intent. Pressing the
 * right-hand "下一步" button compresses that image with Luban, gets a token through AllOcrUtilSup and
 * sends the Base64 image through ZMCameraViewModel.stretchRestore. StretchRestoreObserver then
 * writes the returned image and inserts a record, the id observer fills in its id, and toComplate
 * relabels the button so the same click handler now renames. A failure closes the progress dialog
 * and shows a tip whose confirmation ends the screen.
 */
package com.dormevo.scan.allround.ui.home

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllStretchRestoreResponse
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.ui.zmscan.AllFileUtilSup
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class AllTensileActivity : BaseAllVMActivity<ZMCameraViewModel>() {
    /**
     * Read from the "photos" intent extra in initView; its first path is the image that is shown
     * and compressed, and its title becomes the saved record's title.
     */
    var photos: Photo? = null

    var isLoad = false
    /**
     * Built on the first failure and reused afterwards, so repeated failures do not stack new
     * dialogs.
     */
    var JSCommonTipDialog: AllCommonTipDialog? = null

    /**
     * Stays null until a restore succeeds; the rename branch reads and updates this same record.
     */
    var photoDaoBean: FileDaoBean? = null
    /**
     * Built on the first rename, with the title shown at that moment, and reused for later
     * renames.
     */
    var editContentDialog: AllEditContentDialog? = null

    /**
     * Closes the progress dialog, then builds the failure dialog once and reuses it; confirming it
     * closes the screen.
     */
    private fun showTip() {
        GXProgressDialog?.dismiss()
        if(JSCommonTipDialog==null){
            JSCommonTipDialog= AllCommonTipDialog(this, "", "图片恢复失败",false)
        }

        JSCommonTipDialog!!.show()
        JSCommonTipDialog!!.setConfirmListen(object :
            AllCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }

        })
    }
    /**
     * Created on the first "下一步" press. showTip, the observer and the catch block all dismiss it,
     * so it closes on both success and failure.
     */
    var GXProgressDialog: AllProgressDialog? = null

    /**
     * A restored picture is saved to a file and stored as a new record, then shown through
     * toComplate; no picture shows the failure tip.
     */
    inner class StretchRestoreObserver : Observer<AllStretchRestoreResponse> {
        override fun onChanged(response: AllStretchRestoreResponse?) {
            // With no response or no image, returning showTip() ends the handler before any file
            // or record is written.
            if (response?.image == null) return showTip()
            GXProgressDialog?.dismiss()
            // The file name is the current time in milliseconds plus ".png", such as
            // "1700000000000.png", so each restore writes a separate file.
            val file = AllFileUtilSup.getSaveFile(this@AllTensileActivity, System.currentTimeMillis().toString() + ".png")
            // The decode uses the same NO_WRAP flag as the encoding in startTensile.
            file.writeBytes(Base64.decode(response.image, Base64.NO_WRAP))
            photoDaoBean = FileDaoBean()
            photoDaoBean!!.title = photos!!.title
            photoDaoBean!!.creatTime = System.currentTimeMillis()
            // images holds a JSON array with the single saved path, such as
            // ["/…/1700000000000.png"].
            photoDaoBean!!.images = Gson().toJson(listOf(file.absolutePath))
            // The insert is tagged "tensile_insert"; the new row's id comes back later through the
            // id LiveData in startObserve.
            mViewModel.insertFile(photoDaoBean!!, "tensile_insert")
            toComplate(file.absolutePath)
        }
    }

    override fun startObserve() {
        mViewModel.GXStretchRestoreData.observe(this,StretchRestoreObserver())
        // The new record's id, so that a rename updates that row.
        mViewModel.id.observe(this) { photoDaoBean?.id = it.toInt() }
    }

    override fun initVM(): ZMCameraViewModel =getViewModel()


    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_tensile
    }

    internal fun startTensile() {
        // Only the first path is used. With ignoreBy(100), Luban passes files of 100 KB or less
        // through uncompressed.
        Luban.with(this).load(photos!!.paths!!.get(0)).ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File) {

                    // Once a token is available, the compressed image is sent Base64-encoded for restoration
                    AllOcrUtilSup.initOcr(this@AllTensileActivity,null, object : AllOcrUtilSup.TokenListener {
                        override fun onResult(token: String?) {
                            try {
                                // NO_WRAP keeps line breaks out of the encoded string that goes
                                // into the request map.
                                val file2String: String =
                                    String(
                                        Base64.encode(
                                            AllFileUtils.readFileByBytes(
                                                file.absolutePath
                                            ), Base64.NO_WRAP
                                        )
                                    )
                                val hashMap = HashMap<String, String>()
                                hashMap.put("image", file2String)
                                // With a null or empty token no request is sent and the tip shows.
                                if (token!=null&&token.isNotEmpty()){
                                    mViewModel.stretchRestore(token, hashMap)
                                } else showTip()

                            } catch (e: Exception) {
                               e.printStackTrace()
                                // If the read or the encoding throws, the progress dialog is
                                // dismissed so it does not stay on screen, and the tip shows.
                                if(GXProgressDialog!=null){
                                    GXProgressDialog?.dismiss()
                                }
                                showTip()
                            }
                        }

                    })
                }

                // A compression error goes straight to the tip, which also dismisses the progress
                // dialog.
                override fun onError(e: Throwable) {
                    showTip()
                }
            }).launch()
    }

    /**
     * Setting the right button to "重命名" switches the shared click handler in initView from
     * restoring to renaming.
     */
    private fun toComplate(imgPaths: String?) {
        findViewById<TextView>(R.id.tv_right).text="重命名"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        // The header changes from the "图像恢复" label back to the photo's own title, which the rename
        // dialog then uses as its starting text.
        findViewById<TextView>(R.id.tv_title).text = photos!!.title
        Glide.with(this)
            .load(imgPaths)
            .into(findViewById<ImageView>(R.id.iv_tensile_content))
    }

    override fun initView(savedInstanceState: Bundle?) {
        var rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        AllStatusBarUtil.setPaddingSmart(this,rlTop)
        // Without the extra, photos stays null and no preview is loaded.
        if (intent != null) {
            photos = intent.getParcelableExtra("photos")
        }
        if(photos!=null){
            Glide.with(this).load(photos!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_tensile_content))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Leaving through back sets the "isFirst" flag in MMKV before closing.
                AllMmkvUtil.set("isFirst", true)
                finish()
            }

        })
        findViewById<TextView>(R.id.tv_title).text = "图像恢复"
        findViewById<TextView>(R.id.tv_right).text = "下一步"
        // The button's current label decides the action, so the "下一步" and "重命名" states share this
        // one handler.
        AllRxUtils.doubleClick(findViewById<TextView>(R.id.tv_right), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                var text = findViewById<TextView>(R.id.tv_right).text.toString()
                if (text.trim()=="下一步"){
                    if(GXProgressDialog==null){
                        GXProgressDialog= AllProgressDialog(this@AllTensileActivity, 2)
                    }
                    GXProgressDialog!!.showDialog(supportFragmentManager)
                    // The progress starts at 0 out of 2 before the request chain begins.
                    GXProgressDialog!!.updateProgress(0, 2)
                    startTensile()
                }else{
                    if (text.trim()=="重命名"){
                        if(editContentDialog==null){
                            editContentDialog= AllEditContentDialog(this@AllTensileActivity,"重命名",findViewById<TextView>(R.id.tv_title).text.toString().trim(),photos!!.title)
                        }
                        editContentDialog!!.setConfirmListen(object : AllEditContentDialog.OnClickListen {
                            override fun onClickConfrim(content: String) {
                                // An empty name is ignored, so the record and the header stay
                                // unchanged.
                                if (content.isNotEmpty()){
                                    photoDaoBean!!.title=content
                                    mViewModel.updateFile(photoDaoBean!!,"update_tensile_insert")
                                    // The header changes only after the status LiveData reports
                                    // the "update_tensile_insert" tag. A failed update or another
                                    // status value leaves the old title.
                                    mViewModel.status.observe(this@AllTensileActivity, object :Observer<String>{
                                        override fun onChanged(value: String) {
                                            if(value=="update_tensile_insert"){
                                                // An "isrefresh" flag in MMKV records that a stored
                                                // title has changed.
                                                AllMmkvUtil.set("isrefresh", true)
                                                findViewById<TextView>(R.id.tv_title).text=content
                                            }
                                        }

                                    })
                                }
                            }

                        })
                        editContentDialog!!.show()
                    }

                }
            }
        })

    }

}
