/*
 * Fetches an update record from the repository in a coroutine and publishes it through LiveData.
 * The request carries a fixed code string, the install channel and a fixed message type.
 */
package com.dormevo.scan.allround.vm

import androidx.lifecycle.MutableLiveData
import com.dormevo.scan.allround.app.AllMyApplication
import com.dormevo.scan.allround.bean.AllSupUpdateBean
import com.dormevo.scan.allround.bean.AllSupUpdateRequest
import com.dormevo.scan.allround.bean.base.AllResultData
import com.dormevo.scan.allround.repository.AllMainRepository
import com.dormevo.scan.allround.util.AllChannelUtil
import com.dormevo.scan.allround.vm.base.ZMBaseViewModel

/**
 * Asks for the update entry once when created; data gets the entry when the call succeeds.
 */
class ZMMainViewModelSup(val mainRepository: AllMainRepository) : ZMBaseViewModel() {
    val data = MutableLiveData<AllSupUpdateBean>()

    init {
        getUpdate()
    }

    fun getUpdate() = launchUI {
        val request = AllSupUpdateRequest(
            "smqns", AllChannelUtil.getChannel(AllMyApplication.CONTEXT), "version_message_info"
        )
        val result = mainRepository.getUpdate(request)
        if (result is AllResultData.Success) {
            // A failed result leaves data unchanged, so observers see no value rather than an
            // error. An exception from the repository is caught and logged by launchUI.
            data.value = result.data
        }
    }
}
