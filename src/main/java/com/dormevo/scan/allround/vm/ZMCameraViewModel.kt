package com.dormevo.scan.allround.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.repository.CameraRepositor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * Work runs in viewModelScope, so pending calls are cancelled when this ViewModel is cleared.
 */
class ZMCameraViewModel constructor(private val cameraRepository: CameraRepositor) : ViewModel() {

    var status = MutableLiveData<String>()
    fun deleteFile(photoDaoBean: FileDaoBean, keyEvent: String) {
        viewModelScope.launch {
            status = MutableLiveData<String>()
            viewModelScope.launch {
                cameraRepository.deleteFile(photoDaoBean)
                // keyEvent is posted only after the repository delete returns, telling observers
                // which deletion finished.
                status.postValue(keyEvent)
            }
        }

    }

    fun getTranslation(access_token: String, mRequstBody: HashMap<String, Any>, request_img_part: MultipartBody.Part) {
        viewModelScope.launch {
            // The repository call runs on the IO dispatcher to keep it off the main thread.
            val result = withContext(Dispatchers.IO) {
                cameraRepository.getTranslation(access_token, mRequstBody, request_img_part)
            }
        }
    }
}
