/*
 * Serves two kinds of data: update status from the remote data source, returned as the
 * AllResultData it gives, and file records read and written through AppDatabase's FileDao. Each
 * file method is a suspend pass-through that fetches the DAO anew and returns its result
 * unchanged.
 */
package com.dormevo.scan.allround.repository

import com.dormevo.scan.allround.bean.AllSupUpdateBean
import com.dormevo.scan.allround.bean.AllSupUpdateRequest
import com.dormevo.scan.allround.bean.base.AllResultData
import com.dormevo.scan.allround.dao.AppDatabase
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.repository.datasource.AllRemoteDataSource

class AllMainRepository(
    private val mainDatasource: AllRemoteDataSource
) {
    suspend fun getUpdate(request: AllSupUpdateRequest): AllResultData<AllSupUpdateBean> {
        val data = mainDatasource.getUpdateStatu(request)
        if (data is AllResultData.Success) {
        }
        return data
    }

    suspend fun insertFile(bean: FileDaoBean): Long {
        return database.FileDao().insertFile(bean)
    }

    suspend fun updateFile(bean: FileDaoBean) {
        database.FileDao().updateFile(bean)
    }

    suspend fun deleteFile(bean: FileDaoBean) {
        database.FileDao().deleteFile(bean)
    }

    suspend fun queryFile(id: Int): FileDaoBean {
        return database.FileDao().queryFile(id)
    }

    suspend fun queryFileTile(tile: String): List<FileDaoBean> {
        return database.FileDao().queryFileTile(tile)
    }

    suspend fun getFileList(): List<FileDaoBean> {
        return database.FileDao().queryFileAll()
    }


    /**
     * Looked up on the first file call and kept afterwards, so building the repository never
     * touches the database.
     */
    private val database: AppDatabase by lazy { AppDatabase.getInstance() }
}
