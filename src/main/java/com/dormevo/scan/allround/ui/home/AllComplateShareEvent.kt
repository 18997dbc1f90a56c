/*
 * Opens the share dialog for the shown photos and routes the option picked in it. Flags 0 and 1
 * request storage permission with codes 1 and 2, flag 2 hands the page files to
 * AllShareFileScan.openFileByApp, and flag 3 renames the record through updateNameDao using the
 * entered text.
 */
package com.dormevo.scan.allround.ui.home

import com.dormevo.scan.allround.dialog.AllShareDialog
import com.dormevo.scan.allround.ui.zmscan.AllShareFileScan
import com.dormevo.scan.allround.util.AllRxUtils
import java.io.File

class AllComplateShareEvent(val activity: AllComplateActivity) : AllRxUtils.OnEvent{
    override fun onEventClick() {
        // The dialog is titled with the photos title and kept on the activity in GXShareDialog,
        // which the next lines use to show it and attach the listener.
        activity.GXShareDialog = AllShareDialog(activity,activity.photos!!.title)
        activity.GXShareDialog!!.showDialog(activity.supportFragmentManager)
        activity.GXShareDialog!!.setOnSelectSaveListener(object : AllShareDialog.OnSelectSaveListener{
            override fun save(flag: Int, content: String) {
                when(flag){
                    0 -> activity.checkAndRequestStoragePermission(1)
                    1 -> activity.checkAndRequestStoragePermission(2)
                    2 ->{
                        // A single page goes through the File overload, while several pages are
                        // wrapped into a list of File objects.
                        if (activity.photos!!.paths!!.size == 1){
                            AllShareFileScan.openFileByApp(activity, File(activity.photos!!.paths!![0]))
                        }else{
                            val files: MutableList<File> = ArrayList<File>()
                            for (i in activity.photos!!.paths!!.indices) {
                                files.add(File(activity.photos!!.paths!![i]))
                            }
                            AllShareFileScan.openFileByApp(activity, files)
                        }
                    }
                    3 -> activity.updateNameDao(content)
                    else -> {}
                }
            }
        })
    }
}
