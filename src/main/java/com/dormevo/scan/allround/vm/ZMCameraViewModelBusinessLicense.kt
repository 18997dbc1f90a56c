package com.dormevo.scan.allround.vm

import com.dormevo.scan.allround.bean.base.AllResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ZMCameraViewModel.businessLicense(accessToken: String, body: HashMap<String, Any>) {
    val data = withContext(Dispatchers.IO) {
        cameraRepository.businessLicense(accessToken, body)
    }
    // Non-success results are dropped, so businessLicenseData keeps its previous value and signals
    // no error.
    if (data is AllResultData.Success) {
        businessLicenseData.value = data.data
    }
}
