/*
 * Starts the two web screens and declares a callback interface for page loading. showWeb puts its
 * arguments under the keys AllWebActivity reads, so its url is a storage key there; showH5 opens
 * AllH5Activity using literal key names equal to ARG_URL and ARG_TITLE. SimpleWebLoadCallBack
 * implements all three callbacks as empty methods.
 */
package com.dormevo.scan.allround.ui.web

import android.content.Context
import android.content.Intent

object AllWebHelper {

    const val ARG_TYPE: String = "type"
    const val ARG_TITLE: String = "title"
    const val ARG_URL: String = "url"

    fun showWeb(
        context: Context,
        url: String?,
        title: String?,
        type: Int = 0
    ) {
        val intent =
            Intent(context, AllWebActivity::class.java)
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        intent.putExtra(ARG_TYPE, type)
        context.startActivity(intent)
    }

    fun showH5(context: Context?, url: String?, title: String?) {
        val intent = Intent()
            .putExtra("url", url)
            .putExtra("title", title).setClass(context!!, AllH5Activity::class.java)
        context.startActivity(intent)
    }


    interface WebLoadCallBack {
        fun loadComplete(url: String?)
        fun loadBefore(url: String?)
        fun loadError(url: String?)
    }

    class SimpleWebLoadCallBack: WebLoadCallBack{
        override fun loadComplete(url: String?) {
        }

        override fun loadBefore(url: String?) {
        }

        override fun loadError(url: String?) {
        }
    }

}
