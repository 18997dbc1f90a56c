/*
 * Routes camera recognition requests to the remote data source and file records to a local
 * database. Each network method hands its token and parameters unchanged to the same-named
 * remoteDataSource call and returns that AllResultData as is. Each database method goes through
 * FileDao on the AppDatabase instance. The only state held is the remote source and the lazily
 * obtained database, so callers need no particular call order.
 */
package com.dormevo.scan.allround.repository

import com.dormevo.scan.allround.bean.AllStretchRestoreResponse
import com.dormevo.scan.allround.bean.BusinessLicenseResponse
import com.dormevo.scan.allround.bean.CarIdentyResponse
import com.dormevo.scan.allround.bean.RedWineResponse
import com.dormevo.scan.allround.bean.SealIdentyResponse
import com.dormevo.scan.allround.bean.TranslationResponse
import com.dormevo.scan.allround.bean.base.AllResultData
import com.dormevo.scan.allround.dao.AppDatabase
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.repository.datasource.AllRemoteDataSource

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.MultipartBody

class CameraRepositor(val remoteDataSource: AllRemoteDataSource) {
    /**
     * The database instance is fetched on first use by a database method, so a caller using only
     * network methods never calls AppDatabase.getInstance.
     */
    private val database by lazy {
        AppDatabase.getInstance()
    }

    //识别营业执照
    suspend fun businessLicense(
        token: String,
        params: HashMap<String, String>
    ): AllResultData<BusinessLicenseResponse> {
        // Nothing here catches exceptions, so any failure thrown by the data source reaches the
        // suspending caller directly.
        return remoteDataSource.businessLicense(token, params)
    }

    //车辆识别
    suspend fun carIdenty(
        token: String,
        params: HashMap<String, String>
    ): AllResultData<CarIdentyResponse> {
        return remoteDataSource.carIdenty(token, params)
    }

    //识别红酒
    suspend fun redWine(
        token: String,
        params: HashMap<String, String>
    ): AllResultData<RedWineResponse> {
        return remoteDataSource.redWine(token, params)
    }


    //印章识别
    suspend fun sealIdenty(
        token: String,
        params: HashMap<String, String>
    ): AllResultData<SealIdentyResponse> {
        return remoteDataSource.sealIdenty(token, params)
    }

    //图像拉伸恢复
    suspend fun stretchRestore(
        token: String,
        params: HashMap<String, String>
    ): AllResultData<AllStretchRestoreResponse> {
        return remoteDataSource.stretchRestore(token, params)
    }

    //拍照翻译
    suspend fun getTranslation(
        token: String,
        params: HashMap<String, RequestBody>,
        multipart: MultipartBody.Part
    ): AllResultData<TranslationResponse> {
        // Unlike the other requests, the text fields arrive already wrapped as RequestBody values
        // and the image as a separate multipart part, and both are forwarded as given.
        return remoteDataSource.getTranslation(token, params, multipart)
    }

    //插入数据库
    suspend fun insertFile(fileInfo: FileDaoBean): Long {
        // The Long returned by the DAO insert is passed back unchanged.
        return database.FileDao().insertFile(fileInfo = fileInfo)
    }

    //删除数据库
    suspend fun deleteFile(fileInfo: FileDaoBean) {
        database.FileDao().deleteFile(fileInfo = fileInfo)
    }

    //更新数据库
    suspend fun updateFile(fileInfo: FileDaoBean) {
        database.FileDao().updateFile(fileInfo = fileInfo)
    }

    //查询数据库 按id查找
    suspend fun queryFile(id: Int): FileDaoBean {
        return database.FileDao().queryFile(id = id)
    }

    //查询数据库所有内容
    suspend fun queryFileList(): MutableList<FileDaoBean> {
        return database.FileDao().queryFileAll()
    }

    //按标题查询数据库
    suspend fun queryFileTile(tile: String): MutableList<FileDaoBean> {
        // The tile value is passed on as the DAO's tile argument, so how titles are matched is
        // decided by the DAO query.
        return database.FileDao().queryFileTile(tile = tile)
    }
}
