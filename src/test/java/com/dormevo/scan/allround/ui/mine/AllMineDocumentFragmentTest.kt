/*
 * Tests the document tab: listing, opening nested folders and records, selecting, sharing,
 * deleting, renaming, sorting and searching. setUp writes one PNG and inserts three top-level
 * records through ZMCameraViewModel: two documents and a folder. The folder holds a document and a
 * subfolder with one more document. setUp then opens the main screen on the 文档 tab. Folder
 * children are kept as JSON in the parent's fileDaoBeans, so changes inside a folder are checked
 * by reading that string. stored queries again through the view model, titles reads the row titles
 * on screen, and fragment finds the tab so tests can call onResume or onRefresh directly.
 */
package com.dormevo.scan.allround.ui.mine

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.repository.CameraRepositor
import com.dormevo.scan.allround.ui.MainActivity
import com.dormevo.scan.allround.ui.declineUpdate
import com.dormevo.scan.allround.ui.camera.AllPhotoPreviewActivity
import com.dormevo.scan.allround.ui.home.AllComplateActivity
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AllMineDocumentFragmentTest {
    @get:Rule val temp = TemporaryFolder()
    /**
     * The view model inserts and reads records apart from the UI.
     */
    private lateinit var vm: ZMCameraViewModel
    /**
     * Path of the PNG that every document's images list points to.
     */
    private lateinit var picture: String

    /**
     * Given children, the bean becomes a folder whose fileDaoBeans is their JSON; otherwise it is
     * a document whose images lists the one picture. level gives the depth: 0 at the top, 1 and 2
     * nested.
     */
    private fun bean(title: String, time: Long, level: Int = 0, children: List<FileDaoBean>? = null) = FileDaoBean().apply {
        this.title = title; creatTime = time; this.level = level
        if (children != null) { isFolder = true; fileDaoBeans = Gson().toJson(children) } else images = Gson().toJson(listOf(picture))
    }

    /**
     * queryFileList returns before the data arrives, and the 300 ms settle lets fileList update
     * before its value is read.
     */
    private fun stored(): List<FileDaoBean> { vm.queryFileList(); Host.settle(300); return vm.fileList.value!! }

    /**
     * Documents and folders use different title ids, and both are collected in on-screen order.
     */
    private fun titles() = Host.views().filter { Host.idName(it) in setOf("tv_file_title", "tv__fold_title") }.map { (it as TextView).text.toString() }

    /** The number of files handed to the share chooser last started. */
    private fun shared() = shadowOf(Host.top).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        .getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size

    /**
     * Takes the first AllMineDocumentFragment among the main screen's fragments.
     */
    private fun fragment() = (Host.top as MainActivity).supportFragmentManager.fragments.filterIsInstance<AllMineDocumentFragment>().first()

    /**
     * Typing alone does not search; the IME search action on the field starts it.
     */
    private fun search(text: String) {
        Host.type("et_search_content", text)
        (Host.find("et_search_content") as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Host.settle()
    }

    @Before
    fun setUp() {
        Host.prepare(temp.newFolder())
        AllAppConfig.saveAgreement(true)
        picture = File(Host.app.filesDir, "p.png").also { f -> f.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        vm = ZMCameraViewModel(get(CameraRepositor::class.java))
        vm.insertFile(bean("合同", 1), "t")
        vm.insertFile(bean("发票", 3), "t")
        // The creatTime values 3, 2 and 1 make the newest-first order 发票, 资料, 合同.
        vm.insertFile(bean("资料", 2, 0, listOf(bean("收据", 4, 1), bean("子夹", 6, 1, listOf(bean("内页", 5, 2))))), "t")
        Host.settle(300)
        Host.start(Intent(Host.app, MainActivity::class.java), -1)
        declineUpdate()
        Host.settle()
        Host.click("文档")
    }

    @Test
    fun listsNewestFirstOpensTwoLevelsGoesBackAndRefreshes() {
        assertEquals(listOf("发票", "资料", "合同"), titles())
        // 资料 has two children, shown as 2项.
        assertTrue(Host.find("2项") != null)
        Host.click("资料")
        assertEquals(setOf("收据", "子夹"), titles().toSet())
        Host.click("子夹")
        assertEquals(listOf("内页"), titles())
        Host.click("tv_back_level")
        assertEquals(setOf("收据", "子夹"), titles().toSet())
        // The second back press returns to the top level.
        Host.click("tv_back_level")
        vm.insertFile(bean("账单", 9), "t")
        Host.settle(300)
        // onRefresh reloads the list, so 账单 with time 9 comes first.
        fragment().onRefresh(Host.find("sry_content") as SmartRefreshLayout)
        Host.settle()
        assertEquals("账单", titles().first())
    }

    @Test
    fun opensADocumentWithItsRecord() {
        Host.click("合同")
        assertTrue(Host.top is AllComplateActivity)
        // A document opens its screen with the record's database id.
        assertEquals(stored().first { it.title == "合同" }.id, Host.top!!.intent.getIntExtra("id", -1))
        // A record of type 7 opens the photo preview instead, with its image paths.
        vm.insertFile(bean("车牌", 9).apply { type = 7 }, "t")
        Host.settle(300)
        Host.top!!.finish()
        Host.settle()
        Host.click("车牌")
        assertEquals(listOf(picture), (Host.top as AllPhotoPreviewActivity).photos!!.paths)
    }

    @Test
    fun selectsOneOrAllAndSharesTheChosenFiles() {
        Host.click("iv_check_file")
        assertTrue(Host.find("tv_rename") != null)
        Host.click("tv_all_selector")
        // With every row chosen, rename is hidden.
        assertTrue(Host.find("tv_rename") == null)
        Host.click("tv_share")
        // With all three top-level rows chosen, the share carries two files.
        assertEquals(2, shared())
        // Sharing ends the selection mode, so the bottom action bar disappears.
        assertTrue(Host.find("ly_buttom_action") == null)
    }

    @Test
    fun deletesEveryChosenItemAlsoInAFolderAndTheyStayDeleted() {
        vm.insertFile(bean("旧夹", 0, 0, listOf(bean("甲", 7, 1), bean("乙", 8, 1))), "t")
        Host.settle(300)
        // onResume reloads the list so the inserted folder shows.
        fragment().onResume()
        Host.settle()
        Host.click("iv_check_file")
        Host.click("tv_all_selector")
        Host.click("tv_delete")
        Host.click("tv_confirm")
        Host.click("旧夹")
        Host.click("iv_check_file")
        Host.click("tv_all_selector")
        Host.click("tv_delete")
        Host.click("tv_confirm")
        // Deleting everything inside 旧夹 leaves its children JSON as an empty array.
        assertEquals("[]", stored().first { it.title == "旧夹" }.fileDaoBeans)
        fragment().onResume()
        Host.settle()
        // After both deletions and a reload, the top level shows 资料 then 旧夹.
        assertEquals(listOf("资料", "旧夹"), titles())
        Host.click("旧夹")
        // Reopened after the reload, 旧夹 still has no rows, so the deletions persisted.
        assertEquals(listOf<String>(), titles())
    }

    @Test
    fun sortsByTheChosenOrder() {
        Host.click("iv_sort")
        Host.click("文件名（A-Z）")
        // Sorting by file name gives 发票, 合同, 资料.
        assertEquals(listOf("发票", "合同", "资料"), titles())
        Thread.sleep(2000)
        Host.click("iv_sort")
        Host.click("创建时间（从旧到新）")
        // Oldest first follows creatTime 1, 2, 3.
        assertEquals(listOf("合同", "资料", "发票"), titles())
    }

    @Test
    fun newFolderGoesIntoTheOpenFolder() {
        Host.click("资料")
        Host.click("iv_add_fold")
        Host.type("tv_content", "新夹")
        Host.click("tv_confirm")
        // The new folder is stored inside 资料's children, so the top-level count stays at 3.
        assertTrue(stored().first { it.title == "资料" }.fileDaoBeans.contains("新夹"))
        assertEquals(3, stored().size)
    }

    @Test
    fun deletesAndRenamesTheSelectedItemInsideAFolder() {
        Host.click("资料")
        Host.click("iv_check_file")
        Host.click("tv_rename")
        Host.type("tv_content", "收条")
        Host.click("tv_confirm")
        // A rename inside a folder rewrites the parent's children JSON.
        assertTrue(stored().first { it.title == "资料" }.fileDaoBeans.contains("收条"))
        Host.click("iv_check_file")
        Host.click("tv_delete")
        Host.click("tv_confirm")
        assertFalse(stored().first { it.title == "资料" }.fileDaoBeans.contains("收条"))
        fragment().onResume()
        Host.settle()
        Host.click("资料")
        // After the delete, only 子夹 remains in 资料.
        assertEquals(listOf("子夹"), titles())
    }

    @Test
    fun rowMenuRenamesAndDeletesAFolder() {
        Host.click("iv_fold_more")
        // The row menu of the folder offers rename and delete by label.
        Host.click("重命名")
        Host.type("tv_content", "档案")
        Host.click("tv_confirm")
        assertTrue(stored().any { it.title == "档案" })
        Host.click("iv_fold_more")
        Host.click("删除")
        Host.click("tv_confirm")
        // Deleting the folder removes its whole record, leaving the two documents.
        assertEquals(setOf("发票", "合同"), stored().map { it.title }.toSet())
        fragment().onResume()
        Host.settle()
        assertEquals(setOf("发票", "合同"), titles().toSet())
    }

    @Test
    fun searchesAcrossLevelsAndKeepsTheTypedKeyword() {
        Host.click("iv_search")
        // An empty keyword does not open the search screen.
        search("")
        assertTrue(Host.top is MainActivity)
        search("收")
        assertTrue(Host.top is AllSearchActivity)
        // The keyword 收 finds 收据 one level down.
        assertEquals(listOf("收据"), titles())
        search("内")
        (Host.top as AllSearchActivity).onRefresh(Host.find("sry_content") as SmartRefreshLayout)
        Host.settle()
        assertEquals(listOf("内页"), titles())
        Host.click("iv_check_file")
        Host.click("tv_delete")
        Host.click("tv_confirm")
        // 内页 sits inside 子夹's JSON, which is itself inside 资料's, so checking 资料's string covers
        // the nested delete.
        assertFalse(stored().first { it.title == "资料" }.fileDaoBeans.contains("内页"))
    }

    @Test
    fun searchResultsOpenShareAndRename() {
        Host.click("iv_search")
        search("收")
        Host.click("收据")
        // Opening a nested result passes the id of its top-level record.
        assertEquals(stored().first { it.title == "资料" }.id, (Host.top as AllComplateActivity).intent.getIntExtra("id", -1))
        Host.top!!.finish()
        Host.settle()
        Host.click("iv_check_file")
        Host.click("tv_share")
        // One chosen result shares one file.
        assertEquals(1, shared())
        Host.click("iv_check_file")
        Host.click("tv_rename")
        Host.type("tv_content", "收条")
        Host.click("tv_confirm")
        assertTrue(stored().first { it.title == "资料" }.fileDaoBeans.contains("收条"))
        // The results list shows the new title right after the rename.
        assertEquals(listOf("收条"), titles())
    }
}
