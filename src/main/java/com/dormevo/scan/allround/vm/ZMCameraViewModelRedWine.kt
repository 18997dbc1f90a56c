package com.dormevo.scan.allround.vm

import com.dormevo.scan.allround.bean.base.AllResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

suspend fun ZMCameraViewModel.redWine(
    accessToken: String,
    body: HashMap<String, Any>,
) {
    val result = withContext(Dispatchers.IO) {
        cameraRepository.redWine(
            accessToken,
            body
        )
    }

    // Only a Success result updates redWineData; any other result leaves its previous value
    // unchanged.
    when (result) {
        is AllResultData.Success -> {
            redWineData.value = result.data
        }
        else -> {}
    }
}
