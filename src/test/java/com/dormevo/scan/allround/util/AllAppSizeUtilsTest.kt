package com.dormevo.scan.allround.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AllAppSizeUtilsTest {
    @Test
    fun onlyAStrictlyNewerVersionIsAnUpdate() {
        assertTrue(AllAppSizeUtils.isUpdata("1.0.0", "1.0.1"))
        assertTrue(AllAppSizeUtils.isUpdata("1.9", "2.0"))
        assertTrue(AllAppSizeUtils.isUpdata("1.2", "1.2.1"))
        assertFalse(AllAppSizeUtils.isUpdata("1.0.0", "1.0.0"))
        assertFalse(AllAppSizeUtils.isUpdata("1.10.0", "1.9.9"))
        assertFalse(AllAppSizeUtils.isUpdata(null, "1.0.1"))
    }
}
