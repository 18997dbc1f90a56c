/*
 * Tests the document detail screen against a seeded store: a top-level two-page document, plus a
 * folder holding a document and a subfolder of two documents. Records nest as Gson JSON, with
 * images holding page paths and fileDaoBeans holding child records, so the helpers decode both to
 * check what the screen wrote back. The tests drive sharing, renaming, PDF export, deletion, batch
 * page removal and in-place editing.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dao.AppDatabase
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.repository.CameraRepositor
import com.dormevo.scan.allround.ui.camera.text
import com.dormevo.scan.allround.ui.camera.until
import com.dormevo.scan.allround.util.AllFileUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import host.Host
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
class AllComplateActivityTest {
    @get:Rule val temp = TemporaryFolder()

    /**
     * Writes a blank 30 by 40 PNG into the app files folder and returns its path. A quarter turn
     * makes it 40 wide.
     */
    private fun page(name: String) = File(Host.app.filesDir, "$name.png").also { f -> f.outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.path

    /**
     * Pages are stored as a JSON array of paths.
     */
    private fun doc(title: String, time: Long, level: Int, vararg pages: String) = FileDaoBean().apply { this.title = title; creatTime = time; this.level = level; images = Gson().toJson(pages) }

    /**
     * Children are stored as a JSON array of whole records inside the folder's own record.
     */
    private fun folder(title: String, time: Long, level: Int, vararg children: FileDaoBean) = FileDaoBean().apply { this.title = title; creatTime = time; this.level = level; isFolder = true; fileDaoBeans = Gson().toJson(children) }

    private fun stored() = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }

    private fun children(bean: FileDaoBean): List<FileDaoBean> = Gson().fromJson(bean.fileDaoBeans, object : TypeToken<List<FileDaoBean>>() {}.type)

    private fun pages(bean: FileDaoBean) = Gson().fromJson(bean.images, Array<String>::class.java).toList()

    /** Opens the detail as the documents tab does: the root record's id, the entry's pages, level and creation time. */
    private fun open(root: String, title: String, level: Int, time: Long, vararg paths: String) {
        // The id is always the top-level record's, so a nested entry is reached through its
        // top-level folder.
        Host.start(Intent(Host.app, AllComplateActivity::class.java).putExtra("id", stored().first { it.title == root }.id)
            .putExtra("photos", Photo(paths.toMutableList(), title = title, level = level, creatTime = time)), -1)
        Host.settle()
    }

    @Before
    fun setUp() {
        Host.prepare(temp.newFolder())
        // Seeds through the view model so records are written as the screens write them. The wait
        // for two rows covers inserts that complete later.
        val vm = ZMCameraViewModel(get(CameraRepositor::class.java))
        vm.insertFile(doc("合同", 1, 0, page("a"), page("b")), "t")
        // The resulting tree is 资料 holding 收据 and 子夹 at level 1, with 子夹 holding 内页 and 附页 at
        // level 2.
        vm.insertFile(folder("资料", 2, 0, doc("收据", 4, 1, page("c")), folder("子夹", 6, 1, doc("内页", 5, 2, page("d")), doc("附页", 7, 2, page("e")))), "t")
        until { stored().size == 2 }
    }

    @Test
    fun sharesRenamesAndDeletesATopLevelDocumentAlone() {
        open("合同", "合同", 0, 1, File(Host.app.filesDir, "a.png").path, File(Host.app.filesDir, "b.png").path)
        Host.click("tv_share")
        Host.click("tv_title")
        Host.type("tv_content", "协议")
        Host.click("tv_confirm")
        // Renaming must write the new title to the stored record.
        assertTrue(stored().any { it.title == "协议" })
        Host.click("tv_pdf")
        Host.click("tv_save_ben")
        // PDF export writes exactly one .pdf into the app-named folder under the root path.
        assertEquals(1, File(AllFileUtils.getRootPath(), Host.app.getString(R.string.app_name)).list()!!.count { it.endsWith(".pdf") })
        Thread.sleep(2000)
        Host.click("tv_share")
        Host.click("tv_more")
        // Sharing more hands out a chooser whose wrapped intent carries both pages as streams.
        assertEquals(2, Host.handedOut.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        Host.click("tv_delete")
        Host.click("tv_confirm")
        Host.settle()
        // Deleting the document removes only its own record, leaves the folder and its children
        // untouched, and closes the screen.
        assertEquals(listOf("资料"), stored().map { it.title })
        assertEquals(listOf("收据", "子夹"), children(stored().single()).map { it.title })
        assertEquals(null, Host.top)
    }

    @Test
    fun batchModeDeletesTheTickedPagesOfACardThenTheWholeCard() {
        // A three-page card of type 1, inserted directly through the DAO.
        runBlocking { AppDatabase.getInstance().FileDao().insertFile(doc("身份证", 8, 0, page("f"), page("g"), page("h")).apply { type = 1 }) }
        fun card() = stored().singleOrNull { it.title == "身份证" }
        open("身份证", "身份证", 0, 8, *pages(card()!!).toTypedArray())
        Host.click("tv_right")
        Host.click("iv_choose_state", 1)
        Host.click("iv_choose_state", 2)
        assertEquals("已选择2项", text("tv_title"))
        Host.click("tv_right")
        Host.settle()
        // After two pages are ticked and deleted, only the third page, h, remains.
        assertEquals(listOf(File(Host.app.filesDir, "h.png").path), pages(card()!!))
        open("身份证", "身份证", 0, 8, *pages(card()!!).toTypedArray())
        Host.click("tv_right")
        Host.click("iv_choose_state", 1)
        Host.click("tv_right")
        Host.settle()
        // Deleting the last page removes the whole card record.
        assertEquals(null, card())
    }

    @Test
    fun batchDeleteOfAPageStoredTwiceKeepsTheOtherCopy() {
        val (f, g) = listOf(page("f"), page("g"))
        // f is stored twice. Deleting one ticked copy must leave f and g, in order.
        runBlocking { AppDatabase.getInstance().FileDao().insertFile(doc("驾照", 9, 0, f, f, g).apply { type = 1 }) }
        open("驾照", "驾照", 0, 9, f, f, g)
        Host.click("tv_right")
        Host.click("iv_choose_state", 1)
        Host.click("tv_right")
        Host.settle()
        assertEquals(listOf(f, g), pages(stored().single { it.title == "驾照" }))
    }

    @Test
    fun editsAddsAndDeletesAPageInsideTheSecondLevel() {
        // The camera frame is a page made by this test, so the added page is a 30 by 40 PNG.
        System.setProperty("scan.camera.frame", page("frame"))
        open("资料", "内页", 2, 5, File(Host.app.filesDir, "d.png").path)
        Host.click("tv_add")
        Host.settle()
        Host.click("take_photo_button")
        Host.settle(1500)
        assertEquals(AllComplateActivity::class.java, Host.top!!.javaClass)
        // Reaches 子夹 as the second child of 资料 and returns its children.
        fun inner() = children(children(stored().single { it.title == "资料" })[1])
        // Adding a camera page gives 内页 two pages, and the detail screen is back on top.
        assertEquals(2, pages(inner()[0]).size)
        Host.click("tv_edit")
        Host.click("tv_to_left")
        Host.click("完成")
        Host.settle()
        assertEquals(2, pages(inner()[0]).size)
        // Rotating left turns the first 30 by 40 page into one 40 wide, and the page count stays
        // at two.
        assertEquals(40, BitmapFactory.decodeFile(pages(inner()[0])[0]).width)
        // Editing keeps the sibling order inside 子夹.
        assertEquals(listOf("内页", "附页"), inner().map { it.title })
        Host.click("tv_delete")
        Host.click("tv_confirm")
        Host.settle()
        val kept = children(stored().single { it.title == "资料" })
        assertEquals(listOf("收据", "子夹"), kept.map { it.title })
        assertEquals(listOf("附页"), children(kept[1]).map { it.title })
        // After the delete, the folder's own images list holds only the pages of 收据 and 附页, c then
        // e.
        assertEquals(listOf("c", "e").map { File(Host.app.filesDir, "$it.png").path }, pages(stored().single { it.title == "资料" }))
        // 子夹 stays a folder with one child left.
        assertTrue(kept[1].isFolder)
        // 合同 is still the first non-folder record, so the nested delete touched no other top-level
        // entry.
        assertEquals("合同", (stored().first { !it.isFolder }).title)
    }
}
