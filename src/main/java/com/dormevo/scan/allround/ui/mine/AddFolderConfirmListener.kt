/*
 * Handles confirmation of the new-folder dialog by building a folder FileDaoBean at the fragment's
 * current level and saving it through the view model. At level 0 the bean is inserted as its own
 * record, and it joins datas only after the insert's id comes back. At level 1 it is added to
 * childDatas, which is written as JSON into the parent record at positon and saved with
 * updateFile. Both paths refresh the adapter from a view-model LiveData observer; any other level
 * does nothing.
 */
package com.dormevo.scan.allround.ui.mine

import android.annotation.SuppressLint
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.google.gson.Gson

import androidx.lifecycle.Observer

class AddFolderConfirmListener(val owner: AddFolderClickListener) : AllEditContentDialog.OnClickListen {
    @SuppressLint("SuspiciousIndentation")
    override fun onClickConfrim(content: String) {
        if (owner.fragment.level == 0) {
            var photoDaoBean = FileDaoBean()
            photoDaoBean.isFolder = true
            photoDaoBean.title = content
            photoDaoBean.creatTime = System.currentTimeMillis()
            photoDaoBean.level = 0
            owner.fragment.mViewModel.insertFile(photoDaoBean,"complate_insert_flod")
            // The generated id arrives through the view model's id LiveData, so the bean is added
            // to datas only once that id is set; an earlier folder's observer and id are dropped.
            owner.fragment.mViewModel.id.removeObservers(owner.fragment)
            // Clearing the value keeps the new observer from firing at once with an id left from
            // an earlier insert, since null is skipped below.
            owner.fragment.mViewModel.id.value = null
            owner.fragment.mViewModel.id.observe(owner.fragment, Observer {
                if (it == null) return@Observer
                photoDaoBean.id = it.toInt()
                // The new folder goes at the end normally, or at the front when isInvertSord is
                // set.
                if (!owner.fragment.isInvertSord){
                    owner.fragment.datas.add(photoDaoBean!!)
                }else{
                    owner.fragment.datas.add(0,photoDaoBean!!)
                }
                owner.fragment.getDatas()
                owner.fragment.mAdapter.notifyDataSetChanged()
            })
        } else if (owner.fragment.level == 1) {
            var bean =FileDaoBean()
            bean.isFolder = true
            bean.title = content
            bean.creatTime = System.currentTimeMillis()
            bean.level = 1
            if (!owner.fragment.isInvertSord){
                owner.fragment.childDatas.add(bean!!)
            }else{
                owner.fragment.childDatas.add(0,bean!!)
            }
            var gson = Gson()
            // Child folders exist only as JSON inside the parent record, so the parent's
            // fileDaoBeans is rewritten and the parent is what gets updated.
            owner.fragment.datas[owner.fragment.positon].fileDaoBeans =
                gson.toJson(owner.fragment.childDatas)

            owner.fragment.mViewModel.updateFile(
                owner.fragment.datas[owner.fragment.positon],
                "complate_update_fold"
            )
            owner.fragment.mViewModel.status.removeObservers(owner.fragment)
            owner.fragment.mViewModel.status.value = null
            owner.fragment.mViewModel.status.observe(owner.fragment, Observer {
                if (it == "complate_update_fold") {
                    owner.fragment.getDatas()
                    owner.fragment.mAdapter.notifyDataSetChanged()
                }
            })
        }
    }
}
