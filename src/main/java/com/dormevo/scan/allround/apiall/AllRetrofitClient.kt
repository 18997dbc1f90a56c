/*
 * Provides AllApiService for the host picked by hostType, adding a cookie jar to the client.
 */
package com.dormevo.scan.allround.apiall

import com.dormevo.scan.allround.ext.AllCookieClass

import okhttp3.OkHttpClient

class AllRetrofitClient(hostType: Int) : AllBaseRetrofitClient() {

    /**
     * Built on first access.
     */
    val service by lazy { getService(AllApiService::class.java, hostType) }
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(AllCookieClass.getCookieJar())
    }
}
