/*
 * Keeps cookies per host in a map guarded by the object's lock. The jar saves each response cookie
 * under its name, replacing any cookie of the same name. It loads only unexpired cookies that
 * match the request URL.
 */
package com.dormevo.scan.allround.ext

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** One in-memory cookie jar shared by the app's HTTP clients. */
object AllCookieClass {

    private val cookies = HashMap<String, MutableMap<String, Cookie>>()

    private val cookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = synchronized(this@AllCookieClass) {
            val hostCookies = this@AllCookieClass.cookies.getOrPut(url.host) { HashMap() }
            cookies.forEach { hostCookies[it.name] = it }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(this@AllCookieClass) {
            val now = System.currentTimeMillis()
            // Expired cookies stay in the map but are filtered out here.
            cookies[url.host]?.values?.filter { it.expiresAt > now && it.matches(url) } ?: emptyList()
        }
    }

    fun getCookieJar(): CookieJar = cookieJar
}
