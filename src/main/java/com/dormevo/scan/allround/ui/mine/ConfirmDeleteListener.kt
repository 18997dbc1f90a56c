package com.dormevo.scan.allround.ui.mine

import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.google.gson.Gson

class ConfirmDeleteListener(
    val saveListener:MoreFoldSaveListener
) :
    AllCommonTipDialog.OnClickListen {


    /**
     * Deletes the whole folder at level 0, or at level 1 removes one child and saves the parent;
     * other levels only show the progress dialog.
     */
    override fun onClickConfrim() {
        saveListener!!.itemListener!!.fragment!!.moreFoldDialog?.dismiss()
        saveListener!!.itemListener!!.fragment.showProgressDialog()
        if (saveListener!!.itemListener!!.fragment.level==0){
            saveListener!!.itemListener!!.fragment.mViewModel!!.deleteFile(saveListener!!.itemListener!!.fragment.datas!![saveListener!!.position], "complate_delete_fold")
        }else if (saveListener!!.itemListener!!.fragment.level==1){
            // Inside a folder: drop the child and store the updated child list on the parent folder
            val gson = Gson()
            // The child must be removed before serialising, so the JSON stored on the parent no
            // longer holds it.
            saveListener!!.itemListener!!.fragment.childDatas!!.removeAt(saveListener!!.position)
            saveListener!!.itemListener!!.fragment.datas!![saveListener!!.itemListener!!.fragment.positon].fileDaoBeans=gson.toJson(saveListener!!.itemListener!!.fragment.childDatas)
            saveListener!!.itemListener!!.fragment.mViewModel!!.updateFile(saveListener!!.itemListener!!.fragment.datas!![saveListener!!.itemListener!!.fragment.positon], "complate_udapte_fold")
        }
        // The observer closes the progress dialog and refreshes the adapter once either completion
        // tag arrives; earlier deletes' observers and their stored tag are dropped first.
        saveListener!!.itemListener!!.fragment.mViewModel!!.status!!.removeObservers(saveListener!!.itemListener!!.fragment)
        saveListener!!.itemListener!!.fragment.mViewModel!!.status!!.value = null
        saveListener!!.itemListener!!.fragment.mViewModel!!.status!!.observe(saveListener!!.itemListener!!.fragment, OnClickConfrimObserver<Any>(this))

    }


}
