package com.dormevo.scan.allround.vm

import androidx.lifecycle.MutableLiveData
import com.dormevo.scan.allround.bean.base.AllResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

internal suspend fun ZMCameraViewModel.stretchRestore(
    accessToken: String,
    body: HashMap<String, Any>, ) {
    val result = withContext(Dispatchers.IO) {
        cameraRepository.stretchRestore(accessToken, body)
    }
    // Only a Success result updates the LiveData; any other outcome leaves the previous value in
    // place.
    if (result is AllResultData.Success) {
        (GXStretchRestoreData as MutableLiveData<Any?>).value = result.data
    }
}
