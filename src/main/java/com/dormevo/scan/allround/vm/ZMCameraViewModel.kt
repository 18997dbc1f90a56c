/*
 * Connects camera and file screens to CameraRepositor by launching each call through launchUI,
 * waiting for the repository, then publishing the outcome to a MutableLiveData that the UI
 * observes. Local file operations end by posting their caller's key string to status, so one
 * observer can tell which operation has just finished. Network recognition calls copy their
 * request map into a HashMap and run through safeApiCall, and failures become a null value or an
 * error flag. Values are set with setValue, which LiveData allows only on the main thread, so
 * these blocks rely on launchUI running there.
 */
package com.dormevo.scan.allround.vm

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.dormevo.scan.allround.bean.AllCardTypeBean
import com.dormevo.scan.allround.bean.AllStretchRestoreResponse
import com.dormevo.scan.allround.bean.BusinessLicenseResponse
import com.dormevo.scan.allround.bean.CarIdentyResponse
import com.dormevo.scan.allround.bean.RedWineResponse
import com.dormevo.scan.allround.bean.SealIdentyResponse
import com.dormevo.scan.allround.bean.TranslationResponse
import com.dormevo.scan.allround.bean.base.AllResultData
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.repository.CameraRepositor
import com.dormevo.scan.allround.util.safeApiCall
import com.dormevo.scan.allround.vm.base.ZMBaseViewModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.HashMap

class ZMCameraViewModel(val cameraRepository: CameraRepositor) : ZMBaseViewModel() {

    var functions: MutableLiveData<List<String>> = MutableLiveData()
    var fileList: MutableLiveData<MutableList<FileDaoBean>> = MutableLiveData()
    var cardTypes: MutableLiveData<List<AllCardTypeBean>> = MutableLiveData()
    /**
     * Shared by deleteFile, insertFile, updateFile and the document branch of queryPath: each
     * writes its key string here only after the repository call returns, so the event never
     * arrives before the database change.
     */
    var status: MutableLiveData<String> = MutableLiveData()
    /**
     * Written by insertFile just before status, so an observer reacting to that status can already
     * read the new row's id.
     */
    var id: MutableLiveData<Long> = MutableLiveData()
    var fileBean: MutableLiveData<FileDaoBean> = MutableLiveData()
    val GXStretchRestoreData = MutableLiveData<AllStretchRestoreResponse>()
    val redWineData = MutableLiveData<RedWineResponse>()
    val carIdentyData = MutableLiveData<CarIdentyResponse>()
    val sealIdentyData = MutableLiveData<SealIdentyResponse>()
    val businessLicenseData = MutableLiveData<BusinessLicenseResponse>()
    val translation = MutableLiveData<TranslationResponse>()
    /**
     * Only getTranslation sets this, and only to true; nothing here resets it to false.
     */
    var tanslationsError: MutableLiveData<Boolean> = MutableLiveData()
    val changeResultPath = MutableLiveData<FileDaoBean>()

    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {
        //返回对应的type类型
        val cardType = mutableListOf<AllCardTypeBean>()
        // Only this first entry is built with true; the remaining eight start as false.
        cardType.add(AllCardTypeBean("银行卡", true))
        cardType.add(AllCardTypeBean("身份证", false))
        cardType.add(AllCardTypeBean("户口本", false))
        cardType.add(AllCardTypeBean("户口本(双拼)", false))
        cardType.add(AllCardTypeBean("护照", false))
        cardType.add(AllCardTypeBean("驾驶证", false))
        cardType.add(AllCardTypeBean("行驶证", false))
        cardType.add(AllCardTypeBean("卡证", false))
        cardType.add(AllCardTypeBean("卡证(双拼)", false))
        cardTypes.value = cardType
    }

    // isagin == 0 lists every function; otherwise only the one for contentType
    fun getFuncationData(isagin : Int, contentType: Int) = launchUI {
        var list = mutableListOf<String>()
        when (isagin) {
            0 -> {
                list.add("文档扫描")
                list.add("")
                list.add("文字识别")
            }
            else -> {
                // A contentType outside 0 to 2 matches no branch, so functions receives an empty
                // list.
                when (contentType) {
                    0 -> {
                        list.add("文档扫描")
                    }
                    1 -> {
                        list.add("")
                    }
                    2 -> {
                        list.add("文字识别")
                    }
                }
            }
        }
        functions.value = list
    }

    fun queryFileList(s: String? = null) = launchUI {
        fileList.value = cameraRepository.queryFileList()
    }

    /**
     * A document row is deleted and state posted to status; a folder row goes to changeResultPath,
     * whose observer rewrites it.
     */
    fun queryPath(id: Int, state: String) = launchUI {
        val bean = cameraRepository.queryFile(id)
        if (bean.isFolder) {
            changeResultPath.value = bean
        } else {
            cameraRepository.deleteFile(bean)
            status.value = state
        }
    }

    fun insertFold(name: String) = launchUI {
        // New folders are always stored at level 0, with the current epoch milliseconds as their
        // creation time.
        val bean = FileDaoBean()
        bean.isFolder = true
        bean.title = name
        bean.creatTime = System.currentTimeMillis()
        bean.level = 0
        cameraRepository.insertFile(bean)
        // Reloaded only after insertFile has returned, so the posted list already contains the new
        // folder.
        fileList.value = cameraRepository.queryFileList()
    }

    fun queryFile(i: Int) = launchUI {
        fileBean.value = cameraRepository.queryFile(i)
    }

    fun deleteFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        cameraRepository.deleteFile(photoDaoBean)
        status.value = keyEvent
    }

    fun insertFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        // The repository's insert result is published before status fires, so a listener can use
        // it at once.
        id.value = cameraRepository.insertFile(photoDaoBean)
        status.value = keyEvent
    }

    fun updateFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        cameraRepository.updateFile(photoDaoBean)
        status.value = keyEvent
    }

    /**
     * The token and body go to the repository unchanged; the response, or null on a failure,
     * replaces GXStretchRestoreData's value.
     */
    fun stretchRestore(access_token: String, body: MutableMap<String, String>) = launchUI {
        // HashMap(body) makes a separate copy, so later edits to the caller's map cannot reach the
        // request while it is in flight.
        GXStretchRestoreData.value = successData { cameraRepository.stretchRestore(access_token, HashMap(body)) }
    }

    fun redWine(access_token: String, body: MutableMap<String, String>) = launchUI {
        // Works like stretchRestore: the body is copied, and a failed call sets redWineData to
        // null.
        redWineData.value = successData { cameraRepository.redWine(access_token, HashMap(body)) }
    }

    fun carIdenty(access_token: String, body: MutableMap<String, String>) = launchUI {
        // Works like stretchRestore; on failure carIdentyData becomes null.
        carIdentyData.value = successData { cameraRepository.carIdenty(access_token, HashMap(body)) }
    }

    fun sealIdenty(access_token: String, body: MutableMap<String, String>) = launchUI {
        // Works like stretchRestore; on failure sealIdentyData becomes null.
        sealIdentyData.value = successData { cameraRepository.sealIdenty(access_token, HashMap(body)) }
    }

    fun businessLicense(access_token: String, body: MutableMap<String, String>) = launchUI {
        // Works like stretchRestore; on failure businessLicenseData becomes null.
        businessLicenseData.value = successData { cameraRepository.businessLicense(access_token, HashMap(body)) }
    }

    fun getTranslation(access_token: String, mRequstBody: MutableMap<String, RequestBody>, request_img_part :MultipartBody.Part?) = launchUI {
        // Unlike the other network calls, a failure here leaves translation at its previous value
        // and reports through tanslationsError instead.
        val result = safeApiCall { cameraRepository.getTranslation(access_token, HashMap(mRequstBody), request_img_part!!) }
        if (result is AllResultData.Success) {
            translation.value = result.data
        } else {
            tanslationsError.value = true
        }
    }

    /**
     * The reply's data on success, null on any failure, so observers always hear back.
     */
    private suspend fun <T : Any> successData(block: suspend () -> AllResultData<T>): T? =
        (safeApiCall(block) as? AllResultData.Success)?.data
}
