/*
 * Builds the Room database for the file table once, under the name "_APP_DATABASE", and caches it;
 * every caller shares that instance and gets its DAO from it.
 */
package com.dormevo.scan.allround.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dormevo.scan.allround.app.AllMyApplication

@Database(entities = [FileDaoBean::class],version = 1,exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun FileDao():FileDao

    companion object{
        var instance: AppDatabase? = null
        @Synchronized
        fun getInstance(context: Context? = null): AppDatabase {
            if (instance == null) {
                val builder = Room.databaseBuilder(
                        context?.applicationContext ?: AllMyApplication.CONTEXT,
                        AppDatabase::class.java,
                        "_APP_DATABASE")
                builder.addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                })

                instance = builder.build()
            }
            return instance!!
        }
    }
}
