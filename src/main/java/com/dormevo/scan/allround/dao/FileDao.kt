/*
 * Suspend queries over the file table: list every row or those whose title contains a fragment,
 * newest updateTime first; fetch one row by id; insert, delete or update a row.
 */
package com.dormevo.scan.allround.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface FileDao {
    @Query("select * from ${FileDaoBean.TABLE_NAME} order by updateTime desc")
     suspend fun queryFileAll() : MutableList<FileDaoBean>

    /**
     * The fragment is wrapped in % on both sides, so "ab" matches the title "cab".
     */
    @Query("select * from ${FileDaoBean.TABLE_NAME} where title like '%'||:tile||'%' order by updateTime desc  ")
    suspend fun queryFileTile(tile : String) : MutableList<FileDaoBean>

    @Query("select * from ${FileDaoBean.TABLE_NAME} where id = :id")
    suspend fun queryFile(id : Int) : FileDaoBean

    /**
     * With REPLACE, a row whose id already exists is overwritten. The returned Long is the row id,
     * generated when the bean's id is 0.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFile(fileInfo : FileDaoBean) : Long

    @Delete
    suspend fun deleteFile(fileInfo : FileDaoBean)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateFile(fileInfo: FileDaoBean)
}
