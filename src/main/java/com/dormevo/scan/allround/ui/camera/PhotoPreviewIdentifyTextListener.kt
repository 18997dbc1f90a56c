/*
 * Handles the actions chosen in the recognised-text dialog of the photo preview. In edit mode,
 * saving returns the photos to the caller. Otherwise it builds a new file record from the image
 * paths and recognised words, inserts it through the view model, and lets
 * PhotoPreviewSaveInsertObserver finish the activity once the status LiveData reports the insert.
 * Back delegates to the activity, while previous and next move the image pager.
 */
package com.dormevo.scan.allround.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dialog.AllIdentifyTextDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.google.gson.Gson

/**
 * currentType is kept for PhotoPreviewSaveInsertObserver, which uses it to choose the returned
 * result.
 */
class PhotoPreviewIdentifyTextListener(val activity: AllPhotoPreviewActivity, val currentType: Int) : AllIdentifyTextDialog.OnSelectActionListener {

    // type: 0 back, 1 save, 3 previous page, 4 next page
    override fun sure(type: Int) {

        if (type == 1) {
            if (activity.photos != null) {
                if (activity.dialogGX == null) {
                    activity.dialogGX = AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                    // Edit mode dismisses the progress dialog that was just shown, sets the
                    // refresh flag, and returns with result 1009, preferring marketPhotos over
                    // photos.
                    if (activity.isEdit) {
                        activity.dialogGX?.dismiss()
                        AllMmkvUtil.set("isrefresh", true)
                        val intent = Intent()
                        if (activity.marketPhotos != null) {
                            intent.putExtra("photos", activity.marketPhotos)
                        } else {
                            intent.putExtra("photos", activity.photos)
                        }
                        activity.setResult(1009, intent)
                        activity.finish()
                    } else {
                        activity.updateProgress(0)
                        val bean = FileDaoBean()
                        val time = System.currentTimeMillis()
                        bean.isFolder = false
                        bean.title = activity.photos!!.title
                        bean.creatTime = time
                        bean.level = 0
                        bean.type = activity.contentType
                        bean.cardType = activity.cardType ?: ""
                        val list = ArrayList<Any>()
                        // Progress reports i+1 after each path, so two paths report 1 then 2 after
                        // the initial 0.
                        for (i in 0 until activity.photos!!.paths!!.size) {
                            list.add(activity.photos!!.paths!![i])
                            activity.updateProgress(i+1)
                        }
                        bean.images = Gson().toJson(list)
                        // Each recognised item becomes one line, and null words become an empty
                        // line, so items "a", null, "c" give "a\n\nc".
                        bean.ocrString = activity.identifyText.joinToString("\n") { it.words ?: "" }
                        activity.mViewModel.insertFile(bean, "save_insert")

                        activity.mViewModel.status.observe(activity,
                            PhotoPreviewSaveInsertObserver(this@PhotoPreviewIdentifyTextListener)
                        )

                }
            }
        } else if (type == 0) {
            activity.showBackTip()
        } else if (type ==3) {
            // Steps the pager one page back; type 4 steps it one page forward.
            activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem -1
        } else if (type ==4) {
            activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem +1
        }
    }

}
