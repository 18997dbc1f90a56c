/*
 * Receives the result of a Luban image compression for the business-license case. On success it
 * gets an OCR token through AllOcrUtilSup.initOcr and reads the compressed file. It Base64-encodes
 * the bytes into an "image" field and passes the token and that map to the view model's
 * businessLicense call. Every failure path ends by dismissing the activity's dialogGX progress
 * dialog: a compression error, a missing token or an exception while reading or encoding.
 */
package com.dormevo.scan.allround.ui.camera

import android.util.Base64
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.util.AllFileUtils
import java.io.File
import top.zibin.luban.OnCompressListener

internal class PhotoPreviewBusinessLicenseCallback(private val event: PhotoPreviewOcrEvent) :
    OnCompressListener {
    override fun onSuccess(file: File) {
        AllOcrUtilSup.initOcr(event.activity,null,object :AllOcrUtilSup.TokenListener{
            override fun onResult(token: String?) {
                try {
                    val bitmap: ByteArray? =
                        AllFileUtils.readFileByBytes(file.absolutePath)
                    // NO_WRAP keeps the encoded image on a single line, so the "image" value
                    // carries no newline characters.
                    val imgBase64 = String(
                        Base64.encode(
                            bitmap, Base64.NO_WRAP
                        )
                    )
                    // 入参
                    val map: MutableMap<String, String> = HashMap()
                    map["image"] = imgBase64

                    // With no token, nothing is sent and the progress dialog is dismissed.
                    if (token != null && token.isNotEmpty()){
                        event.activity.mViewModel.businessLicense(
                            token, map
                        )
                    } else event.activity.dialogGX?.dismiss()
                } catch (e: Exception) {
                    // Any exception from reading or encoding the file, or from the request call,
                    // lands here, and the open progress dialog is closed.
                    e.printStackTrace()
                    if (event.activity.dialogGX != null) {
                        event.activity.dialogGX!!.dismiss()
                    }
                }
            }
        })

    }

    override fun onError(e: Throwable) {
        event.activity.dialogGX?.dismiss()
    }

    override fun onStart() {}
}
