/*
 * Deletes the pages the user selected in AllComplateActivity and saves the result through the
 * activity's view model. When every page is selected, it removes the whole record: at level 0 it
 * deletes fileDaoBean, and at levels 1 and 2 it removes the current child from its parent list.
 * Otherwise it drops the chosen paths from the JSON image list of the record at the current level
 * and from photos.paths. Nested levels are stored as JSON strings inside their parent, so each
 * change is serialized upward into fileDaoBean before updateFile runs. A status observer then sets
 * RESULT_OK and finishes the activity.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.dormevo.scan.allround.util.AllRxUtils
import org.jetbrains.anko.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AllComplateDeleteSelectedEvent(val activity: AllComplateActivity) : AllRxUtils.OnEvent {

    override fun onEventClick() {
        // The whole handler depends on photos being non-null, because it is dereferenced with !!
        // below.
        if (activity.photos != null) {
            // When isSelectorNumber equals the paths count, every page is selected, so the whole
            // record at this level is removed instead of single images.
            if (activity.isSelectorNumber == activity.paths.size){
                if (activity.level == 0){
                    // The top-level record is deleted only when its creatTime is non-null and
                    // equals the creatTime of the shown photos.
                    if (activity.fileDaoBean.creatTime != null && activity.fileDaoBean.creatTime == activity.photos!!.creatTime){
                        activity.mViewModel.deleteFile(activity.fileDaoBean,"delete_all")
                        // On a successful status change the observer returns RESULT_OK with a
                        // "status" extra, shows a toast and closes the activity.
                        activity.mViewModel.status.observe(activity,object : StateObserver() {
                            override fun onSuccessChanged(entity: Any?, flag: String) {
                                activity.setResult(AppCompatActivity.RESULT_OK, Intent().putExtra("status", "返回刷新状态"))
                                activity.toast("删除成功！")
                                activity.finish()
                            }
                        })
                        return
                    }
                }
                if (activity.level == 1){
                    // The size check keeps removeAt from receiving a childPositon past the end of
                    // childDatas.
                    if (activity.childDatas.size > activity.childPositon) {
                        activity.childDatas.removeAt(activity.childPositon)
                        // childDatas is stored as JSON inside fileDaoBean, so the shortened list
                        // must be serialized back before updateFile saves it.
                        activity.fileDaoBean.fileDaoBeans = Gson().toJson(activity.childDatas)
                        activity.mViewModel.updateFile(activity.fileDaoBean, "delete_iamge")
                        activity.mViewModel.status.observe(activity, object : StateObserver() {
                            override fun onSuccessChanged(entity: Any?, flag: String) {
                                activity.setResult(
                                    AppCompatActivity.RESULT_OK,
                                    Intent().putExtra("status", "返回刷新状态")
                                )
                                activity.toast("删除成功！")
                                activity.finish()
                            }
                        })
                    }
                }
                if (activity.level == 2){
                    if (activity.childTwoDatas.size > activity.childTwoPositon){
                        activity.childTwoDatas.removeAt(activity.childTwoPositon)
                        // The inner list is written into its parent child first, and then
                        // childDatas is written into fileDaoBean; reversing these steps would save
                        // outer JSON that lacks the removal.
                        activity.childDatas[activity.childPositon].fileDaoBeans = Gson().toJson(activity.childTwoDatas)
                        activity.fileDaoBean.fileDaoBeans = Gson().toJson(activity.childDatas)
                        activity.mViewModel.updateFile(activity.fileDaoBean,"delete_iamge")
                        activity.mViewModel.status.observe(activity,object : StateObserver() {
                            override fun onSuccessChanged(entity: Any?, flag: String) {
                                activity.setResult(AppCompatActivity.RESULT_OK, Intent().putExtra("status", "返回刷新状态"))
                                activity.toast("删除成功！")
                                activity.finish()
                            }
                        })
                    }
                }
            }else{
                if (activity.level == 0){
                    if (!activity.fileDaoBean.images.isNullOrEmpty()){
                        // TypeToken keeps the generic list type, so Gson parses the images JSON
                        // into a MutableList<String>.
                        val type1 = object : TypeToken<MutableList<String>>() {}.type
                        val mImageListDatas: MutableList<String> = Gson().fromJson(activity.fileDaoBean.images,
                            type1
                        )
                        // Walking from the end lets removeAt(i) drop entries from photos.paths
                        // without shifting indexes still to be visited; i ranges over
                        // photos.paths, while isChoose is read from activity.paths at the same
                        // index.
                        for (i in activity.photos!!.paths!!.size-1 downTo 0) {
                            if (activity.paths[i].isChoose){
                                // Because of the break, only the last image equal to the chosen
                                // path is removed. Example: with images ["a","b","c"] and only "b"
                                // chosen, i=2 is skipped and i=1 matches at j=1, leaving ["a","c"]
                                // and removing index 1 from photos.paths.
                                for (j in mImageListDatas.size-1 downTo 0) {
                                    if (activity.paths[i].path!! == mImageListDatas[j]){
                                        mImageListDatas.removeAt(j)
                                        activity.photos!!.paths!!.removeAt(i)
                                        break
                                    }
                                }
                            }
                        }
                        // The filtered list replaces the stored JSON; a chosen path that is not
                        // found in the list stays in photos.paths.
                        activity.fileDaoBean.images = Gson().toJson(mImageListDatas)
                    }
                }
                if (activity.level == 1){
                    if (activity.childDatas.size > activity.childPositon){
                        if (!activity.childDatas[activity.childPositon].images.isNullOrEmpty()){
                            val type1 = object : TypeToken<MutableList<String?>?>() {}.type
                            val mImageListDatas: MutableList<String> = Gson().fromJson(
                                activity.childDatas[activity.childPositon].images,
                                type1
                            )
                            for (i in activity.photos!!.paths!!.size-1 downTo 0) {
                                if (activity.paths[i].isChoose){
                                    for (j in mImageListDatas.size-1 downTo 0) {
                                        if (activity.paths[i].path!! == mImageListDatas[j]){
                                            mImageListDatas.removeAt(j)
                                            activity.photos!!.paths!!.removeAt(i)
                                            break
                                        }
                                    }
                                }
                            }
                            // The edited images are serialized into the child, and then childDatas
                            // is serialized into fileDaoBean, as the nested JSON requires.
                            activity.childDatas[activity.childPositon].images = Gson().toJson(mImageListDatas)
                            activity.fileDaoBean.fileDaoBeans = Gson().toJson(activity.childDatas)
                        }
                    }
                }
                if (activity.level == 2){
                    if (activity.childTwoDatas.size > activity.childTwoPositon){
                        if (!activity.childTwoDatas[activity.childTwoPositon].images.isNullOrEmpty()){
                            val type1 = object : TypeToken<MutableList<String?>?>() {}.type
                            val mImageListDatas: MutableList<String> = Gson().fromJson(
                                activity.childTwoDatas[activity.childTwoPositon].images,
                                type1
                            )
                            for (i in activity.photos!!.paths!!.size-1 downTo 0) {
                                if (activity.paths[i].isChoose){
                                    for (j in mImageListDatas.size-1 downTo 0) {
                                        if (activity.paths[i].path!! == mImageListDatas[j]){
                                            mImageListDatas.removeAt(j)
                                            activity.photos!!.paths!!.removeAt(i)
                                            break
                                        }
                                    }
                                }
                            }
                            // The same upward chain runs one level deeper: the image list goes
                            // into the grandchild, childTwoDatas goes into
                            // childDatas[childPositon], and childDatas goes into fileDaoBean.
                            activity.childTwoDatas[activity.childTwoPositon].images = Gson().toJson(mImageListDatas)
                            activity.childDatas[activity.childPositon].fileDaoBeans = Gson().toJson(activity.childTwoDatas)
                            activity.fileDaoBean.fileDaoBeans = Gson().toJson(activity.childDatas)
                        }
                    }
                }
                // updateFile runs for every level here, including when no branch above changed
                // fileDaoBean.
                activity.mViewModel.updateFile(activity.fileDaoBean, "delete_iamge")
                activity.mViewModel.status.observe(activity, object : StateObserver() {
                    override fun onSuccessChanged(entity: Any?, flag: String) {
                        activity.setResult(
                            AppCompatActivity.RESULT_OK,
                            Intent().putExtra("status", "返回刷新状态")
                        )
                        activity.toast("删除成功！")
                        activity.finish()

                    }
                })
            }
        }
    }
}
