/*
 * Sends a feedback bean to the repository on the IO dispatcher inside launchUI, then publishes the
 * returned string through LiveData only when the result is a Success.
 */
package com.dormevo.scan.allround.vm

import androidx.lifecycle.MutableLiveData
import com.dormevo.scan.allround.bean.AllSupFeedbackBean
import com.dormevo.scan.allround.bean.base.AllResultData
import com.dormevo.scan.allround.repository.AllFeedbackRepository
import com.dormevo.scan.allround.vm.base.ZMBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZMFeedbackViewModelSup(val feedbackRepository: AllFeedbackRepository) :
    ZMBaseViewModel() {
    private val feedback = MutableLiveData<String?>()
    fun getFeedback() = feedback
    fun submitFeedback(beanSup: AllSupFeedbackBean) = launchUI {
        // withContext suspends until the repository returns, so the value is then set back in
        // launchUI's own context.
        val result =
            withContext(Dispatchers.IO) { feedbackRepository.feedback(beanSup) }
        when (result) {
            is AllResultData.Success -> {
                feedback.value = result.data
            }
            else -> {
            }
        }
    }

}
