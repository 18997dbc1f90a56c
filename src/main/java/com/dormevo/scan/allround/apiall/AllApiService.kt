/*
 * Declares the app's remote calls as Retrofit suspend functions, so each runs inside a coroutine
 * and returns the converted body or throws on failure. The configuration, protocol and feedback
 * calls use paths relative to the client's base URL and wrap their data in AllApiResult, while the
 * history and joke calls return their beans directly. The image calls name absolute
 * aip.baidubce.com URLs, which Retrofit uses in place of the base URL. Each image call passes the
 * token from getAcessToken as an access_token query parameter and sends its inputs as form fields,
 * or as multipart parts for translation.
 */
package com.dormevo.scan.allround.apiall

import com.dormevo.scan.allround.bean.AllAgreementConfig
import com.dormevo.scan.allround.bean.AllStretchRestoreResponse
import com.dormevo.scan.allround.bean.AllSupFeedbackBean
import com.dormevo.scan.allround.bean.AllSupUpdateBean
import com.dormevo.scan.allround.bean.AllSupUpdateRequest
import com.dormevo.scan.allround.bean.BusinessLicenseResponse
import com.dormevo.scan.allround.bean.CarIdentyResponse
import com.dormevo.scan.allround.bean.EveryDaySmileBean
import com.dormevo.scan.allround.bean.RedWineResponse
import com.dormevo.scan.allround.bean.SealIdentyResponse
import com.dormevo.scan.allround.bean.TodayHistoryBean
import com.dormevo.scan.allround.bean.TranslationResponse

import okhttp3.RequestBody
import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.FieldMap
import retrofit2.http.Body
import retrofit2.http.PartMap
import retrofit2.http.Part

interface AllApiService {
    /**
     * 更新接口
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(
        @Body body: AllSupUpdateRequest
    ): AllApiResult<AllSupUpdateBean>

    /**
     * 消息反馈
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(
        @Body body: AllSupFeedbackBean
    ): AllApiResult<String>


    /**
     * 协议配置接口
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(
    ): AllApiResult<List<AllAgreementConfig>>


    /**
     * 今天的历史
     */
    @GET("todayhistory/query")
    suspend fun getTodayHistoryList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): TodayHistoryBean

    /**
     * 每日一笑
     */
    @GET("xiaohua/pic")
    suspend fun getEveryDaySmileList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): EveryDaySmileBean


    /***
     * 获取access_token
     */
    @POST("oauth/2.0/token")
    suspend fun getAcessToken(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Any


    /*****图片翻译*********/
    @Multipart
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(
        @Query("access_token") token: String,
        @PartMap hashMap: HashMap<String, RequestBody>, @Part file: MultipartBody.Part
    ): AllApiResult<TranslationResponse>


    /*****图片翻译*********/


    /*****图像拉伸恢复*********/

    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(
        @Query("access_token") token: String,
        @FieldMap hashMap: HashMap<String, String>
    ): AllStretchRestoreResponse

    /*****图像拉伸恢复*********/


    /*****工业印章*********/

    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/seal")
    suspend fun sealIdenty(
        @Query("access_token") token: String,
        @FieldMap hashMap: HashMap<String, String>
    ): SealIdentyResponse

    /*****工业印章*********/


    /*****营业执照*********/

    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(
        @Query("access_token") token: String,
        @FieldMap hashMap: HashMap<String, String>
    ): BusinessLicenseResponse

    /*****营业执照*********/

    /*****车辆识别*********/

    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/car")
    suspend fun carIdenty(
        @Query("access_token") token: String,
        @FieldMap hashMap: HashMap<String, String>
    ): CarIdentyResponse

    /*****车辆识别*********/


    /*****红酒识别*********/

    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(
        @Query("access_token") token: String,
        @FieldMap hashMap: HashMap<String, String>
    ): RedWineResponse

    /*****红酒识别*********/
}
