/*
 * Keeps app-wide flags. Agreement, first-launch and notice-style flags persist as booleans in the
 * AllSPUtils store named by CONFIG_NAME. The token flag lives only in memory, so it is false again
 * after the process restarts.
 */
package com.dormevo.scan.allround.config

import com.dormevo.scan.allround.util.AllSPUtils

object AllAppConfig {


    const val CONFIG_NAME = "app_config"

    const val IS_FIRST_APP = "is_first_app"

    const val AGREEMENT_STATUS = "agreement_status"

    const val NOTICE_STYLE = "notice_style"

    const val IS_TOUTIAO_FIRST = "is_toutiao_first"

    const val IS_TOUTIAO_SCOEND = "is_toutiao_scoend"
    const val FIRST_TOUTIAO_TIME = "first_toutiao_time"

    const val NOTICE_SHOW = "notice_show"



    /**
     * This flag is never persisted; it is read by hasGotToken and written by setGotToken.
     */
    var gotTOKEN = false


    fun saveAgreement(boolean: Boolean) {
        AllSPUtils.getInstance(CONFIG_NAME).put(AGREEMENT_STATUS, boolean)
    }

    fun isAgree(): Boolean {
        // Returns false when no agreement has been saved yet, so the user counts as not agreed
        // until saveAgreement(true) runs.
        return AllSPUtils.getInstance(CONFIG_NAME).getBoolean(AGREEMENT_STATUS,false)
    }


    fun saveFirstApp(boolean: Boolean) {
        AllSPUtils.getInstance(CONFIG_NAME).put(IS_FIRST_APP, boolean)
    }

    fun saveNotice(boolean: Boolean) {
        AllSPUtils.getInstance(CONFIG_NAME).put(NOTICE_STYLE, boolean)
    }

    fun isFirstApp(): Boolean {
        // Returns true when nothing is stored, so a fresh install counts as a first launch until
        // saveFirstApp(false) runs.
        return AllSPUtils.getInstance(CONFIG_NAME).getBoolean(IS_FIRST_APP,true)
    }

    fun hasGotToken(): Boolean {
        return gotTOKEN
    }

    fun setGotToken(gotTOKEN: Boolean) {
        this.gotTOKEN = gotTOKEN
    }
}
