package com.dormevo.scan.allround.ui.camera

import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.util.AllRxUtils
import u31fbu31f8u31f9u31f8u31f9.u31fau31fau31fau31fau31f8.u31fau31fau31fau31fau31f8.u31f9u31fau31fbu31fbu31f8u31f9_2

/**
 * Handles a click only for contentType 3, 4, 7 and 8; any other value does nothing.
 */
class AllPhotoPreviewActivityInitView22 (val activity: AllPhotoPreviewActivity) : AllRxUtils.OnEvent {
    override fun onEventClick() {
        when(activity.contentType){
            3, 7, 8 ->{
                // The dialog is created once and reused, so repeated clicks show the same
                // instance.
                if(activity.dialogGX==null){
                    activity.dialogGX=AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)

                // compress the first photo; the callback continues the flow
                val compressor = u31f9u31fau31fbu31fbu31f8u31f9_2.ㇹㇹㇹㇸ(activity)
                // Only the first path is passed. Throws if photos or paths is null or empty.
                compressor.ㇹㇹㇹㇸ(activity.photos!!.paths!![0])
                compressor.ㇹㇻㇸㇻㇸㇹㇺㇺㇹㇺ(100)
                compressor.ㇺㇸㇹㇹㇻㇻㇸㇺㇹㇸ(AllPhotoPreviewActivityInitView22OnEventClick1(this))
                compressor.ㇺㇻㇺㇹㇻㇺㇺ()
            }

            // Same steps as above, but a different callback class handles the result.
            4 ->{
                if(activity.dialogGX==null){
                    activity.dialogGX=AllProgressDialog(activity)
                }
                activity.dialogGX!!.showDialog(activity.supportFragmentManager)

                val compressor = u31f9u31fau31fbu31fbu31f8u31f9_2.ㇹㇹㇹㇸ(activity)
                compressor.ㇹㇹㇹㇸ(activity.photos!!.paths!![0])
                compressor.ㇹㇻㇸㇻㇸㇹㇺㇺㇹㇺ(100)
                compressor.ㇺㇸㇹㇹㇻㇻㇸㇺㇹㇸ(AllPhotoPreviewActivityInitView22OnEventClick2(this))
                compressor.ㇺㇻㇺㇹㇻㇺㇺ()
            }

        }
    }
}
