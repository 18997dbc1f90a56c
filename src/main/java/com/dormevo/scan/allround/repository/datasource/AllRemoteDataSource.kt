/*
 * Turns calls to the remote service into AllResultData results for the repository layer. Each
 * method builds its own AllRetrofitClient(1) service, awaits one suspend request and maps the
 * reply. Translation treats code 0 with a non-empty payload as success. Update and feedback treat
 * code 200 as success. The four recognition calls and stretchRestore wrap the raw response as
 * Success. The public update and feedback entry points run the request-and-map methods inside
 * safeApiCall.
 */
package com.dormevo.scan.allround.repository.datasource

import com.dormevo.scan.allround.apiall.AllRetrofitClient
import com.dormevo.scan.allround.bean.AllStretchRestoreResponse
import com.dormevo.scan.allround.bean.AllSupFeedbackBean
import com.dormevo.scan.allround.bean.AllSupUpdateBean
import com.dormevo.scan.allround.bean.AllSupUpdateRequest
import com.dormevo.scan.allround.bean.BusinessLicenseResponse
import com.dormevo.scan.allround.bean.CarIdentyResponse
import com.dormevo.scan.allround.bean.RedWineResponse
import com.dormevo.scan.allround.bean.SealIdentyResponse
import com.dormevo.scan.allround.bean.TranslationResponse
import com.dormevo.scan.allround.bean.base.AllResultData
import com.dormevo.scan.allround.util.AllObjectUtils
import com.dormevo.scan.allround.util.safeApiCall
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.IOException
import java.util.HashMap

class AllRemoteDataSource {
    suspend fun getTranslation(
        token: String,
        params: HashMap<String, RequestBody>,
        file: MultipartBody.Part
    ): AllResultData<TranslationResponse> {
        // A new client with argument 1 is created on every call, so no client instance is shared
        // between methods.
        val api = AllRetrofitClient(1).service
        val response =
            api.getTranslation(token, params, file)
        // For this endpoint a code of 0 means success. A reply with code 0 but empty data still
        // becomes an ErrorMessage, not a Success.
        if (response.code == 0) {
            return if (AllObjectUtils.isEmpty(response.data)) {
                AllResultData.ErrorMessage("failed to translation")
            } else {
                AllResultData.Success(response.data)
            }
        } else {
            return AllResultData.ErrorMessage(response.message)
        }
    }

    suspend fun redWine(
        token: String,
        body: HashMap<String, String>
    ): AllResultData<RedWineResponse> {
        val response = AllRetrofitClient(1).service.redWine(token, body)
        // The whole response object becomes the Success value. Nothing in this method catches an
        // exception thrown by the request.
        return AllResultData.Success(response)
    }

    suspend fun carIdenty(
        token: String,
        body: HashMap<String, String>
    ): AllResultData<CarIdentyResponse> {
        val response = AllRetrofitClient(1).service.carIdenty(token, body)
        return AllResultData.Success(response)
    }

    suspend fun sealIdenty(
        token: String,
        body: HashMap<String, String>
    ): AllResultData<SealIdentyResponse> {
        val response = AllRetrofitClient(1).service.sealIdenty(token, body)
        return AllResultData.Success(response)
    }

    suspend fun stretchRestore(
        token: String,
        body: HashMap<String, String>
    ): AllResultData<AllStretchRestoreResponse> {
        val response = AllRetrofitClient(1).service.stretchRestore(token, body)
        return AllResultData.Success(response)
    }

    suspend fun businessLicense(
        token: String,
        body:HashMap<String, String>
    ): AllResultData<BusinessLicenseResponse> {
        val response = AllRetrofitClient(1).service.businessLicense(token, body)
        return AllResultData.Success(response)
    }

    /**------------------------------更新-------------------------------------*/
    suspend fun getUpdateStatu(request: AllSupUpdateRequest):AllResultData<AllSupUpdateBean> = safeApiCall { updateStatu(request)}

    suspend fun requestFeedback(bean:AllSupFeedbackBean):AllResultData<String>{
        val response = AllRetrofitClient(1).service.getFeedResult(bean)
        // Code 200 returns Success with the data field. Any other code returns Error with an
        // IOException whose text is the prefix joined directly to the server message, so "busy"
        // gives "Failed to get feedbackbusy".
        return if(response.code == 200){
            AllResultData.Success(response.data)
        }else{
            AllResultData.Error(IOException("Failed to get feedback${response.message}"))
        }
    }

    /**
     * Runs requestFeedback inside safeApiCall, the same pairing getUpdateStatu uses with
     * updateStatu.
     */
    suspend fun feedback(reqBean:AllSupFeedbackBean):AllResultData<String> = safeApiCall { requestFeedback(reqBean) }

    suspend fun updateStatu(request: AllSupUpdateRequest):AllResultData<AllSupUpdateBean>{
        val response = AllRetrofitClient(1).service.getUpdate(request)
        // Follows the same 200 rule as requestFeedback, so a message of "timeout" yields "Failed
        // to timeout".
        return if(response.code == 200){
            AllResultData.Success(response.data)
        }else{
            AllResultData.Error(IOException("Failed to ${response.message}"))
        }
    }
}
