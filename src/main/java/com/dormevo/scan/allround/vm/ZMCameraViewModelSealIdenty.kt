package com.dormevo.scan.allround.vm

import com.dormevo.scan.allround.bean.base.AllResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

suspend fun ZMCameraViewModel.sealIdenty(
    accessToken: String,
    body: HashMap<String, Any>,
) {
    // The repository call runs on the IO dispatcher; the assignment below resumes on the caller's
    // context.
    val result = withContext(Dispatchers.IO) {
        cameraRepository.sealIdenty(
            accessToken,
            body
        )
    }

    when (result) {
        is AllResultData.Success -> {
            sealIdentyData.value = result.data
        }

        else -> {}
    }
}
