/*
 * Turns a Luban-compressed photo into an OCR request. On success it fetches a token via
 * AllOcrUtilSup.initOcr, reads the compressed file and Base64-encodes it into an "image" field. It
 * then sends token and map to the view-model call that the activity's contentType selects. A
 * compression error, a null or empty token, or an exception during reading, encoding or the call
 * all end with the dialogGX progress dialog dismissed.
 */
package com.dormevo.scan.allround.ui.camera

import android.util.Base64
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.util.AllFileUtils
import java.io.File
import top.zibin.luban.OnCompressListener

internal class PhotoPreviewOcrCallback(private val event: PhotoPreviewOcrEvent) :
    OnCompressListener {
    override fun onSuccess(file: File) {
        AllOcrUtilSup.initOcr(event.activity,null,object :AllOcrUtilSup.TokenListener{
            override fun onResult(token: String?) {
                try {
                    val bitmap: ByteArray? =
                        AllFileUtils.readFileByBytes(file.absolutePath)
                    // NO_WRAP produces the encoded image as one unbroken line with no inserted
                    // line breaks.
                    val imgBase64 = String(
                        Base64.encode(
                            bitmap, Base64.NO_WRAP
                        )
                    )
                    // 入参
                    val map: MutableMap<String, String> = HashMap()
                    map["image"] = imgBase64
                    // With a null or empty token, no request is made and the progress dialog is
                    // dismissed.
                    if (token != null && token.isNotEmpty()){
                        // contentType 3 calls redWine, 7 calls carIdenty and 8 calls sealIdenty.
                        // Any other value makes no request and dismisses nothing here.
                        when (event.activity.contentType) {
                            3 -> event.activity.mViewModel.redWine(
                                    token, map
                                )
                            7 -> event.activity.mViewModel.carIdenty(
                                token, map
                            )
                            8 -> event.activity.mViewModel.sealIdenty(
                                token, map
                            )
                            else -> {
                            }
                        }
                    } else event.activity.dialogGX?.dismiss()
                } catch (e: Exception) {
                    // Catches failures from the file read, the Base64 encoding or the chosen
                    // request, then closes the progress dialog if one exists.
                    e.printStackTrace()
                    if (event.activity.dialogGX != null) {
                        event.activity.dialogGX!!.dismiss()
                    }
                }
            }
        })

    }

    /**
     * A compression error sends no request and dismisses the progress dialog.
     */
    override fun onError(e: Throwable) {
        event.activity.dialogGX?.dismiss()
    }

    override fun onStart() {}
}
