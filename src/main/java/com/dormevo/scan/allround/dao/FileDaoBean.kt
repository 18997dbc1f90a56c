/*
 * Room entity for one row of the file table; every field is a column except isChoose.
 */
package com.dormevo.scan.allround.dao

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = FileDaoBean.TABLE_NAME)
class FileDaoBean {
    @PrimaryKey(autoGenerate = true) // 设置id自动生成
    var id : Int = 0
    var type : Int = 0
    var title = ""
    var fileDaoBeans : String = ""
    var creatTime : Long? = 0;
    var updateTime : Long? = 0
    var images: String = ""
    var level = 0
    var isFolder = false
    var cardType = ""
    var pid = 0
    var sourcePath: String? = null
    var subImages: String? = null
    var ocrString: String? = null
    /**
     * Not stored by Room, so every row read from the database comes back with false here.
     */
    @Ignore
    var isChoose = false
    companion object{
        const val TABLE_NAME = "file"
    }
}
