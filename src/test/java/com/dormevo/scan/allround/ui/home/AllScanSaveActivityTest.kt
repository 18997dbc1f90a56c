/*
 * Drives the save screen for a three-page scan: rename, save to the gallery, share as pictures and
 * as a PDF, choose a subfolder and complete, then read the database record back. children parses
 * the JSON that a record keeps in fileDaoBeans. shared unwraps the chooser from the last intent
 * Host handed out, so each share click must come before the assertion that reads it. A top-level
 * folder holding one subfolder is inserted first, so the destination picker has two levels to
 * walk.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.widget.TextView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dao.AppDatabase
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.repository.CameraRepositor
import com.dormevo.scan.allround.ui.camera.until
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import host.Host
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AllScanSaveActivityTest {
    @get:Rule val temp = TemporaryFolder()

    /**
     * fileDaoBeans holds a JSON array of child records, and the TypeToken keeps the List element
     * type for Gson.
     */
    private fun children(json: String?): List<FileDaoBean> = Gson().fromJson(json, object : TypeToken<List<FileDaoBean>>() {}.type)

    /**
     * The share chooser wraps the actual send intent under EXTRA_INTENT.
     */
    private fun shared(): Intent = Host.handedOut.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test
    fun renamesSavesToGalleryOnceSharesAndStoresInTheChosenSubfolder() {
        Host.prepare(temp.newFolder())
        val pages = (1..3).map { i -> File(Host.app.filesDir, "$i.png").also { f -> f.outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.path }
        val sub = FileDaoBean().apply { title = "子夹"; isFolder = true; level = 1 }
        // The folder is inserted through the view model, and the settle lets the insert finish
        // before the screen reads the database.
        ZMCameraViewModel(get(CameraRepositor::class.java)).insertFile(FileDaoBean().apply { title = "资料"; isFolder = true; creatTime = 1; fileDaoBeans = Gson().toJson(listOf(sub)) }, "t")
        Host.settle(300)
        // Photo carries the three page paths and a title, and contentType 0 selects the plain scan
        // mode.
        Host.start(Intent(Host.app, AllScanSaveActivity::class.java).putExtra("photos", Photo(pages.toMutableList(), title = "扫描")).putExtra("contentType", 0), -1)
        Host.settle()
        Host.click("tv_title")
        Host.type("tv_content", "合同")
        Host.click("tv_confirm")
        assertEquals("合同", (Host.find("tv_title") as TextView).text.toString())

        Host.click("tv_save_album")
        val folder = File(AllFileUtils.getRootPath(), Host.app.getString(R.string.app_name))
        // Saving writes one PNG per page into a folder named after the app under the root path.
        assertEquals(3, folder.list()!!.count { it.endsWith(".png") })
        Host.click("tv_share_photo")
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared().action)
        // The three pages go out as one multiple send with three stream URIs.
        assertEquals(3, shared().getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        Host.click("tv_share_pdf")
        assertEquals("application/pdf", shared().type)
        // Sharing as a PDF also leaves one PDF in the same gallery folder.
        assertEquals(1, folder.list()!!.count { it.endsWith(".pdf") })

        Host.click("tv_save_index")
        Host.click("资料")
        Host.click("子夹")
        Host.click("tv_save")
        // After the subfolder is chosen, the index label shows its name.
        assertEquals("子夹", (Host.find("tv_save_index") as TextView).text.toString())
        Host.click("tv_complate")
        until { Host.top is AllComplateActivity }
        assertEquals(AllComplateActivity::class.java, Host.top!!.javaClass)
        // single() checks the database still holds only the top folder, so the document was not
        // stored as a new top-level row.
        val stored = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }.single()
        // The result is parsed twice, once from the top folder to its subfolder and once more to
        // the subfolder's only child, the saved document.
        val doc = children(children(stored.fileDaoBeans).single().fileDaoBeans).single()
        assertEquals("合同", doc.title)
        // images is a JSON string array with one path per page.
        assertEquals(3, Gson().fromJson(doc.images, Array<String>::class.java).size)
    }
}
