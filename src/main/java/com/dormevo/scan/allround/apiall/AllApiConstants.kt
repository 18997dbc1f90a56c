package com.dormevo.scan.allround.apiall

const val BaseJiSuUrl: String  ="https://api.jisuapi.com/"



const val IS_DEBUG = false


const val newUrl = "http://app-api.scanapp.example/"

const val debugUrl = "http://t-app-api.scanapp.example/"

/**
 * A type other than 1, 2 or 3 leaves host unset, and reading it throws.
 */
fun getHost(type: Int): String {
    lateinit var host: String
    when (type) {
        // IS_DEBUG switches only the NEW_URL host to the test server.
        NEW_URL -> host = if (IS_DEBUG) {
            debugUrl
        } else {
            newUrl
        }
        TODAY_HISTORY_URL -> host = BaseJiSuUrl
        BD_URL -> host = BdUrl
    }
    return host
}

const val BD_URL = 3

const val TODAY_HISTORY_URL = 2

const val NEW_URL = 1

const val BdUrl: String = "https://aip.baidubce.com/"

/**
 * A run or a test may point every remote host at one server with -Dscan.services=BASE_URL, keeping path
 * and query; unset, the hosts stay as written.
 */
fun serviceUrl(url: String): String =
    System.getProperty("scan.services")?.let { url.replace(Regex("^https?://[^/]+/?"), it.trimEnd('/') + "/") } ?: url
