/*
 * Stores the scan history as one Gson JSON array under the "history_manager" key in AllMmkvUtil.
 * Nothing is cached: each read of historyList decodes a fresh list, and insert, update and delete
 * read the whole list, edit it and store it again.
 */
package com.dormevo.scan.allround.util

import android.text.TextUtils

import com.dormevo.scan.allround.bean.AllSupHistoryBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AllScanResultUtils {
    val historyList: MutableList<AllSupHistoryBean>
        get() {
            val historyStr = AllMmkvUtil.getString("history_manager")
            // Empty or missing storage yields a new empty list, so callers may add to it.
            return if (TextUtils.isEmpty(historyStr)) {
                ArrayList()
            } else {
                val listType = object : TypeToken<List<AllSupHistoryBean?>?>() {}.type
                Gson().fromJson<MutableList<AllSupHistoryBean>>(historyStr, listType)
            }
        }

    fun insertHistory(supHistoryEntity: AllSupHistoryBean) {
        val rawDaoList = historyList
        rawDaoList.add(supHistoryEntity)
        setHistoryList(rawDaoList)
    }

    fun updateHistory(supHistoryEntity: AllSupHistoryBean): Boolean {
        try {
            val rawDaoList = historyList
            for (entity in rawDaoList) {
                if (entity.id ===supHistoryEntity.id) {
                    entity.result = supHistoryEntity.result
                }
            }
            // Every entry with a matching id takes the new result, and the list is rewritten even
            // when none matched.
            setHistoryList(rawDaoList)
            return true
        } catch (e: java.lang.Exception) {
        }
        return false
    }

    fun findHistoryById(id: String): AllSupHistoryBean? {
        val rawDaoList = historyList
        var temp: AllSupHistoryBean? = null
        if (rawDaoList.size > 0) {
            for (entity in rawDaoList) {
                // Ids are compared as strings; with several matches the last one is returned.
                if (TextUtils.equals(id, entity.id.toString())) {
                    temp = entity
                }
            }
        }
        return temp
    }

    fun deleteHistory(beanSup: AllSupHistoryBean): Boolean {
        try {
            val rawDaoList = historyList
            var temp: AllSupHistoryBean? = null
            for (entity in rawDaoList) {
                if (entity.id === beanSup.id) {
                    temp = entity
                }
            }
            if (temp != null) {
                rawDaoList.remove(temp)
            }
            // An emptied list is stored as an empty string, because setHistoryList ignores empty
            // lists.
            if (rawDaoList.size > 0) {
                setHistoryList(rawDaoList)
            } else {
                AllMmkvUtil.set("history_manager", "")
            }
            return true
        } catch (e: java.lang.Exception) {
        }
        return false
    }

    fun setHistoryList(list: List<AllSupHistoryBean>) {
        // An empty list leaves the stored history as it was; clearing goes through clearHistory.
        if (list.isEmpty()) {
            return
        }
        val json = Gson().toJson(list)
        AllMmkvUtil.set("history_manager", json)
    }

    fun clearHistory() {
        AllMmkvUtil.set("history_manager", "")
    }
}
