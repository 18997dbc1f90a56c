package com.dormevo.scan.allround.vm

import android.os.Looper
import com.dormevo.scan.allround.dao.FileDaoBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZMCameraViewModelTest {
    private val vm = ZMCameraViewModel(get(com.dormevo.scan.allround.repository.CameraRepositor::class.java))

    private fun settle() {
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun recordsAreInsertedListedUpdatedAndDeleted() {
        vm.insertFile(FileDaoBean().apply { title = "合同"; updateTime = 1 }, "insert")
        settle()
        assertEquals("insert", vm.status.value)
        vm.queryFileList()
        settle()
        val stored = vm.fileList.value!!.single()
        assertEquals(vm.id.value!!.toInt(), stored.id)
        vm.updateFile(stored.apply { title = "发票" }, "update")
        settle()
        vm.queryFileList()
        settle()
        assertEquals("发票", vm.fileList.value!!.single().title)
        vm.deleteFile(stored, "delete")
        settle()
        vm.queryFileList()
        settle()
        assertEquals("delete", vm.status.value)
        assertEquals(0, vm.fileList.value!!.size)
    }
}
