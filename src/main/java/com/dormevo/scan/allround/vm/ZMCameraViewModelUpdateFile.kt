package com.dormevo.scan.allround.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dormevo.scan.allround.dao.FileDaoBean
import kotlinx.coroutines.launch

internal fun ZMCameraViewModel.updateFile(photoDaoBean: FileDaoBean, keyEvent: String) {
    status = MutableLiveData()

    viewModelScope.launch {
        cameraRepository.updateFile(photoDaoBean)
        // Set on the main dispatcher, and only after updateFile returns without throwing.
        status.value = keyEvent
    }
}
