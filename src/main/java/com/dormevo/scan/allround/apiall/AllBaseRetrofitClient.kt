/*
 * Builds Retrofit services over an OkHttp client that adds shared request parameters, logs each
 * call, buffers response bodies and passes every URL through serviceUrl before sending. getService
 * creates a new client and Retrofit on each call, with Gson conversion and a base URL from
 * getHost. Subclasses supply handleBuilder, which runs last and so can add to or replace any
 * earlier setting.
 */
package com.dormevo.scan.allround.apiall

import android.annotation.SuppressLint

import com.dormevo.scan.allround.util.AllAppUtils
import com.dormevo.scan.allround.util.AllDeviceUtils
import com.dormevo.scan.allround.util.AllMmkvUtil

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody

import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

import retrofit2.converter.gson.GsonConverterFactory

abstract class AllBaseRetrofitClient {


    private fun getClient(): OkHttpClient {
        /*处理okhttp*/
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs only request and response lines, not headers or bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // Application interceptors run in the order they are added, so those added after it see the
        // request this one passes on.
        builder.addInterceptor(AllHttpCommonInterceptor(getCommonHeadParams()))
        builder.addInterceptor(loggingInterceptor)
        builder.addInterceptor(bodyBufferingInterceptor)
        // Added last, so it rewrites the URL after the header and logging interceptors have seen
        // the request.
        builder.addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().url(serviceUrl(chain.request().url.toString())).build())
        }
        /*超时时间*/
        builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        handleBuilder(builder)
        return builder.build()
    }


    /**
     * Initialized in the constructor, before getService can call getClient. It loads the whole
     * body into memory as text and keeps the original content type.
     */
    @SuppressLint("BinaryOperationInTimber")
    val bodyBufferingInterceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        val mediaType = response.body?.contentType()
        val content = response.body?.string()
        // The body can only be read once, so it is rebuilt from the read text
        response.newBuilder()
            .body(content?.toResponseBody(mediaType))
            .build()
    }

    /**
     * commonHeadParams
     */
    open fun getCommonHeadParams(): MutableMap<String, Any> {
        // Built once per getClient call and handed to AllHttpCommonInterceptor, so reqtime holds
        // the client's creation time.
        val params = mutableMapOf<String, Any>()
        val manufacturer = AllDeviceUtils.getManufacturer()
        val brand = manufacturer.lowercase(Locale.getDefault())
        val reqtime = System.currentTimeMillis()
        // The dots are stripped and the rest is parsed, so 1.2.3 becomes 123; a version name with
        // any other non-digit throws NumberFormatException.
        val appVer: String = AllAppUtils.getAppVersionName().replace(".", "")
        val sversion = appVer.toInt()
        params["brand"] = brand
        params["reqtime"] = reqtime
        params["reqAppSource"] = "smqns"
        params["appver"] = sversion
        params["reqimei"] = ""
        val channel = AllMmkvUtil.getString("dst_chl") ?: ""
        params["channel"] = channel
        return params
    }


    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        val builder = Retrofit.Builder()
        builder.client(getClient())
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.baseUrl(getHost(hostType))
        return builder.build().create(serviceClass)
    }

    companion object {
        const val TIME_OUT = 5
    }

}
