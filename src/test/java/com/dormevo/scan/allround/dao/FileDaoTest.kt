/*
 * Inserts two records with different update times, oldest first, and checks that the DAO lists
 * them newest first.
 */
package com.dormevo.scan.allround.dao

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileDaoTest {
    private fun record(title: String, time: Long) = FileDaoBean().apply { this.title = title; updateTime = time }

    @Test
    fun recordsComeBackNewestFirst() = runBlocking {
        val dao = AppDatabase.getInstance().FileDao()
        // Inserted oldest first, so a query that kept insertion order would fail the check.
        dao.insertFile(record("合同", 1))
        dao.insertFile(record("发票", 2))
        assertEquals(listOf("发票", "合同"), dao.queryFileAll().map { it.title })
    }
}
