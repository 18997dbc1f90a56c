package com.dormevo.scan.allround.apiall

import com.dormevo.scan.allround.bean.AllSupUpdateRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.Services

@RunWith(RobolectricTestRunner::class)
class AllRetrofitClientTest {
    @Test
    fun requestsCarryTheCommonParametersAndReachTheConfiguredHost() = runBlocking {
        System.setProperty("scan.services", Services.start(0))
        val client = AllRetrofitClient(NEW_URL)
        val params = client.getCommonHeadParams()
        assertEquals(100, params["appver"])
        assertEquals("smqns", params["reqAppSource"])
        val update = client.service.getUpdate(AllSupUpdateRequest("smqns", "", "version_message_info"))
        assertTrue(update.data!!.configValue!!.contains("versionId"))
    }
}
