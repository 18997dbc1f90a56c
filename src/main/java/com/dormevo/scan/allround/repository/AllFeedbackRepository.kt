/*
 * Forwards a feedback bean to the remote data source and hands back its AllResultData<String> as
 * is, success or failure alike.
 */
package com.dormevo.scan.allround.repository

import com.dormevo.scan.allround.bean.AllSupFeedbackBean
import com.dormevo.scan.allround.bean.base.AllResultData
import com.dormevo.scan.allround.repository.datasource.AllRemoteDataSource

class AllFeedbackRepository(
    private val feedbackRemoteDataSource: AllRemoteDataSource
) {
    suspend fun feedback(bean: AllSupFeedbackBean): AllResultData<String> {
        val data = feedbackRemoteDataSource.feedback(bean)
        if (data is AllResultData.Success) {
        }
        return data
    }

}
