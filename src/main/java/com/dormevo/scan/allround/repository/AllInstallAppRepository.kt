/*
 * Holds an AllRemoteDataSource reference and declares no methods of its own.
 */
package com.dormevo.scan.allround.repository

import com.dormevo.scan.allround.repository.datasource.AllRemoteDataSource

class AllInstallAppRepository(
    private val remoteDataSource: AllRemoteDataSource
) {

}
