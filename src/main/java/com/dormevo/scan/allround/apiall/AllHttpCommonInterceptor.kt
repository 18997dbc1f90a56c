package com.dormevo.scan.allround.apiall

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the common parameters as request headers on every call.
 */
class AllHttpCommonInterceptor(private val commonParams: MutableMap<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((key, value) in commonParams) {
            builder.header(key, value.toString())
        }
        return chain.proceed(builder.build())
    }
}
