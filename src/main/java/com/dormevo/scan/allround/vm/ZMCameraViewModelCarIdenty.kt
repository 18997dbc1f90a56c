package com.dormevo.scan.allround.vm

import com.dormevo.scan.allround.bean.base.AllResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ZMCameraViewModel.carIdenty(accessToken: String, body: HashMap<String, Any>) {
    // The repository call runs on IO; the assignment below happens back on the caller's context.
    val data = withContext(Dispatchers.IO) {
        cameraRepository.carIdenty(accessToken, body)
    }
    if (data is AllResultData.Success) {
        carIdentyData.value = data.data
    }
}
