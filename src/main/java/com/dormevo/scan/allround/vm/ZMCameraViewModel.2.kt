package com.dormevo.scan.allround.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevo.scan.allround.bean.base.AllResultData
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.repository.CameraRepositor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import java.util.HashMap

class ZMCameraViewModel : ViewModel() {

    /**
     * Must be assigned before any translation or insert, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraRepository: CameraRepositor

    private val translation = MutableLiveData<String?>()
    fun getTranslation() = translation
    private var tanslationsError = MutableLiveData<Boolean>()
    fun getTanslationsError() = tanslationsError

    var status: MutableLiveData<String> = MutableLiveData()
    var id: MutableLiveData<Long> = MutableLiveData()

    fun getTranslation(
        access_token: String,
        mRequstBody: HashMap<String, Any>,
        request_img_part: MultipartBody.Part
    ) {
        viewModelScope.launch {
            // Only the repository call runs on IO; the result comes back on the main dispatcher of
            // viewModelScope, where setting value is allowed.
            val result = withContext(Dispatchers.IO) {
                cameraRepository.getTranslation(access_token, mRequstBody, request_img_part)
            }
            // Any other result type leaves both LiveData values unchanged.
            if (result is AllResultData.Success) {
                translation.value = result.data
            } else if (result is AllResultData.ErrorMessage) {
                tanslationsError.value = true
            }
        }
    }


    /**
     * Inserts the file record; for ID card, folder and tensile saves the new row id is
     * posted to [id], otherwise the key event is posted to [status].
     */
    fun insertFile(keyEvent: String, photoDaoBean: FileDaoBean) {
        viewModelScope.launch {
            // Fresh instances replace the previous ones on every call, so observers must subscribe
            // after this call; observers still on the old objects receive nothing.
            status = MutableLiveData()
            id = MutableLiveData()
            viewModelScope.launch {
                if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod" || keyEvent == "save_tensile_insert") {
                    //1 ID 卡
                    //2 文件夹
                    //3 抗拉
                    id.setValue(cameraRepository.insertFile(photoDaoBean))
                } else {
                    cameraRepository.insertFile(photoDaoBean)
                    status.setValue(keyEvent)
                }
            }
        }
    }

}
