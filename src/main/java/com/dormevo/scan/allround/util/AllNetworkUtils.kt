/*
 * Reports whether the app's active network runs over Wi-Fi, cellular or Ethernet, and wraps
 * suspending requests so they return a result instead of throwing.
 */
package com.dormevo.scan.allround.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.dormevo.scan.allround.app.AllMyApplication
import com.dormevo.scan.allround.bean.base.AllResultData

@SuppressLint("MissingPermission")
fun isInternetAvailable() = AllMyApplication.CONTEXT.run {
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.run {
        // From API 23 the active network's capabilities are read; each `== true` turns a missing
        // service, network or capability set into false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getNetworkCapabilities(activeNetwork)?.run {
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } == true
        } else {
            // Older releases check the legacy network type, which counts only Wi-Fi and mobile.
            activeNetworkInfo?.let {
                it.type == ConnectivityManager.TYPE_WIFI || it.type == ConnectivityManager.TYPE_MOBILE
            } == true
        }
    } == true
}


// 执行请求，异常时包装成 AllResultData.Error 返回
suspend fun <T : Any> safeApiCall(block: suspend () -> AllResultData<T>): AllResultData<T> = try {
    block()
} catch (exception: Exception) {
    AllResultData.Error(exception)
}
