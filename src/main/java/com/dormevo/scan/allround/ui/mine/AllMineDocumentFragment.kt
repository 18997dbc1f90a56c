/*
 * Shows the user's saved documents as a list up to three levels deep and handles selecting,
 * sharing, renaming, searching, sorting and creating folders on it. The root rows come from the
 * view model's fileList, which startObserve stores in datas with the newest first. Opening a root
 * folder parses that row's fileDaoBeans JSON into childDatas, and opening a folder inside it fills
 * childTwoDatas the same way. The level field decides which of the three lists getDatas returns,
 * and the handlers read rows through getDatas so that adapter indexes match the list on screen.
 * onResume and a search both call toOne, which returns to the root and asks the view model to load
 * again.
 */
package com.dormevo.scan.allround.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllMineDocumentAdapter
import com.dormevo.scan.allround.dao.AppDatabase
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.dormevo.scan.allround.dialog.AllMoreFoldDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.dialog.AllSortDialog
import com.dormevo.scan.allround.ext.showSoftInput
import com.dormevo.scan.allround.ui.base.BaseAllVMFragment
import com.dormevo.scan.allround.ui.camera.AllPhotoPreviewActivity
import com.dormevo.scan.allround.ui.home.AllComplateActivity
import com.dormevo.scan.allround.ui.zmscan.AllShareFileScan
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.duod_fragment_mine_document.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

class AllMineDocumentFragment : BaseAllVMFragment<ZMCameraViewModel>(), OnRefreshListener {

    /**
     * Built on first use, so the fragment must be attached to an activity by then; the same
     * adapter is given a new list whenever the level changes.
     */
    val mAdapter: AllMineDocumentAdapter by lazy { AllMineDocumentAdapter(requireActivity()) }
    /**
     * Root-level rows; the fileList observer replaces this list and toOne empties it.
     */
    internal var datas: MutableList<FileDaoBean> = mutableListOf()
    /**
     * Points at whichever of datas, childDatas or childTwoDatas getDatas chose last.
     */
    private var currentDatas: MutableList<FileDaoBean> = mutableListOf()
    var childDatas: MutableList<FileDaoBean> = mutableListOf() //二级目录
    var childTwoDatas: MutableList<FileDaoBean> = mutableListOf() //三级目录

    var level = 0 // 0全部 1一级目录 2二级
    /**
     * Index of the sort rule in sortData. It is chosen through the sort dialog and reset to 0 by
     * pull-to-refresh; a value outside 0 to 5 leaves the order unchanged.
     */
    var sortType = 0
    /**
     * Root-level index of the opened folder.
     */
    var positon = 0
    var childPositon = 0 //二级目录下标
    var isInvertSord = true
    var isRefresh = false

    /**
     * Each dialog is built on first use and then reused. editContentDialog serves both rename and
     * new folder, so whichever one opened it last owns its confirm listener and text.
     */
    var progressDialog: AllProgressDialog? = null
    var moreFoldDialog: AllMoreFoldDialog? = null
    var sortDialog: AllSortDialog? = null
    var commonTipDialog: AllCommonTipDialog? = null
    var editContentDialog: AllEditContentDialog? = null

    override fun setLayoutResId(): Int = R.layout.duod_fragment_mine_document

    override fun initData() {
        getData() //首次
    }

    /**
     * Only starts the query; the rows arrive later through the fileList observer in startObserve,
     * which also ends the refresh animation and the progress dialog. An exception thrown while
     * starting is caught and dropped, and the list stays as it was.
     */
    private fun getData() {
        try {
            mViewModel?.queryFileList()
        } catch (e: Exception) {
        }
    }

    @SuppressLint("MissingInflatedId")
    override fun initView() {

        sry_content.setEnableRefresh(true)
        sry_content.setOnRefreshListener(this)
        // The three top bars all get status bar padding because they are swapped in and out at the
        // top of the screen.
        AllStatusBarUtil.setPaddingSmart(requireActivity(), ly_top)
        AllStatusBarUtil.setPaddingSmart(requireActivity(), ly_top_file)
        AllStatusBarUtil.setPaddingSmart(requireActivity(), ly_search)

        /**导航点击*/
        tv_cancel.setOnClickListener {
            // Leaves selection mode: the normal top bar comes back, the selection bar and the
            // bottom actions hide, and updateAllItems is called with false.
            ly_top.visibility = View.VISIBLE
            ly_top_file.visibility = View.GONE
            ly_buttom_action.visibility = View.GONE
            mAdapter.updateAllItems(false)
        }
        tv_all_selector.setOnClickListener { //全选
            // The count below reads the isChoose flags of the current level after this call and
            // skips folders. For example, two files and one folder give a count of 2, which hides
            // rename; a single file leaves rename as it was.
            mAdapter.updateAllItems(true)
            var count = 0
            for (i in 0 until getDatas().size) {
                if (getDatas()[i].isChoose && !getDatas()[i].isFolder) {
                    count++
                }
            }
            if (count > 1) { //全选 两个及以上则重命名隐藏
                tv_rename.visibility = View.GONE
            }

        }
        tv_back_level.setOnClickListener {
            // Steps up one level: 2 becomes 1 and 1 becomes 0, while 0 stays 0. The child lists
            // stay in memory, so stepping back from level 2 shows childDatas as last parsed,
            // without reading the root row again.
            if (level == 2) { //二级退一级
                level = 1
                iv_add_fold.visibility = View.VISIBLE
            } else if (level == 1) { //一级退全部
                level = 0
                iv_add_fold.visibility = View.VISIBLE
            }
            if (level == 0) {
                tv_back_level.visibility = View.GONE
            }

            // Any open selection or search bar closes and the normal top bar returns before the
            // parent list is re-sorted with the current sortType and handed to the adapter.
            if (ly_buttom_action.visibility == View.VISIBLE) {
                ly_buttom_action.visibility = View.GONE
            }
            if (ly_top_file.visibility == View.VISIBLE) {
                ly_top_file.visibility = View.GONE
            }
            if (ly_search.visibility == View.VISIBLE) {
                ly_search.visibility = View.GONE
            }
            if (ly_top.visibility == View.GONE) {
                ly_top.visibility = View.VISIBLE
            }
            sortData()
            mAdapter.setNewInstance(getDatas())
        }
        iv_search.setOnClickListener {
            // Opens the keyboard and swaps the normal top bar for an empty search bar.
            iv_search.showSoftInput()
            et_search_content.setText("")
            ly_top.visibility = View.GONE
            ly_search.visibility = View.VISIBLE
        }
        tv_cancle.setOnClickListener {
            // Closes the search bar without searching.
            ly_top.visibility = View.VISIBLE
            ly_search.visibility = View.GONE
            ly_top_file.visibility = View.GONE
            // Called for its side effect of re-pointing currentDatas at the current level.
            getDatas() //根据层级
            mAdapter.notifyDataSetChanged()
        }
        // Only the keyboard's search action is handled and consumed; any other action returns
        // false so the default handling still runs.
        et_search_content.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Input that is blank or only spaces shows a toast and opens nothing.
                if (v!!.text.toString().trim().isEmpty()) {
                    AllToastUtils.showShort("搜索内容不能为空")
                } else {
                    // The trimmed text goes to AllSearchActivity under "keyword" with request code
                    // 300. toOne then resets this list to the root and starts a reload.
                    startActivityForResult(
                        Intent(requireActivity(), AllSearchActivity::class.java).putExtra(
                            "keyword", v.text.toString().trim()
                        ), 300
                    )
                    toOne()
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        //底部点击
        tv_share.setOnClickListener { //分享
            // Gathers the image files of every chosen row at the current level. A row's images
            // field holds a JSON array of path strings, and each path becomes a File. Chosen rows
            // with no images add nothing, so the list handed on may be empty.
            val files = mutableListOf<File>()
            if (getDatas() != null && getDatas().size > 0) {
                for (i in 0 until getDatas().size) {
                    if (getDatas()[i].isChoose) {
                        if (!getDatas()[i].images.isNullOrEmpty()) {
                            val listType = object : TypeToken<MutableList<String>>() {}.type
                            val imgList = Gson().fromJson<MutableList<String>>(
                                getDatas()[i].images,
                                listType
                            )
                            for (j in 0 until imgList.size) {
                                val file = File(imgList[j])
                                files.add(file)
                            }
                        }
                    }
                }
            }
            AllShareFileScan.openFileByApp(requireActivity(), files)
            // After the files are handed on, selection mode ends the same way as with the cancel
            // button.
            ly_top.visibility = View.VISIBLE
            ly_top_file.visibility = View.GONE
            ly_buttom_action.visibility = View.GONE
            mAdapter.updateAllItems(false)
        }
        tv_delete.setOnClickListener(DeleteClickListener(this)) //删除
        tv_rename.setOnClickListener { //重命名
            // reName is called once for each chosen row, with its index in the current level and
            // the "renmae_fifle" tag.
            if (getDatas() != null && getDatas().size > 0) {
                for (i in 0 until getDatas().size) {
                    if (getDatas()[i].isChoose) { //重命名盒子中的内容
                        reName(i, "renmae_fifle")
                    }
                }
            }
        }
        /** 文档*/
        rv_document.setAdapter(mAdapter)
        /** 无数据 */
        val emptyView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.duod_layout_empty, null)
        // Shown by the adapter when the current level has no rows; it is inflated without a
        // parent.
        mAdapter.setEmptyView(emptyView)
        mAdapter.setOnItemChildClickListener(MoreFoldItemClickListener(this))

        //item点击
        mAdapter.setOnItemClickListener { madapter, view, i ->
            if (getDatas()[i].type == 3 || getDatas()[i].type == 4 || getDatas()[i].type == 6
                || getDatas()[i].type == 5 || getDatas()[i].type == 7 || getDatas()[i].type == 8
            ) { //预览文件
                // Reached for types 3 to 8 at any level, whether or not the row is a folder. With
                // no images the tap does nothing, and other types fall to the branch below.
                if (!getDatas()[i].images.isNullOrEmpty()) {
                    val list = mutableListOf<String>()
                    val listType = object : TypeToken<MutableList<String>>() {}.type
                    val imgList = Gson().fromJson<MutableList<String>>(
                        getDatas()[i].images,
                        listType
                    )
                    for (j in 0 until imgList.size) {
                        list.add(imgList[j])
                    }
                    // Photo carries the paths, the label from getType, the title, cardType, the
                    // current level and creatTime, which must not be null here.
                    val photo = Photo(
                        list,
                        getType(getDatas()[i].type),
                        getDatas()[i].title,
                        getDatas()[i].cardType,
                        level,
                        getDatas()[i].creatTime!!
                    )
                    startActivity(
                        Intent(
                            requireActivity(),
                            AllPhotoPreviewActivity::class.java
                        ).putExtra("photos", photo)
                    )
                }
            } else {
                // Guards against an index beyond the current list. The tapped index goes into
                // positon at the root or into childPositon at level 1; at level 2 neither changes.
                if (getDatas().size > i) {
                    mAdapter.updateAllItems(false)
                    if (level == 0) {
                        positon = i
                    } else if (level == 1) {
                        childPositon = i
                    }
                    if (getDatas()[i].isFolder) { //是目录
                        tv_back_level.visibility = View.VISIBLE
                        // At the root, positon equals i at this point, so childDatas is parsed
                        // from the tapped row's fileDaoBeans JSON; a row with none opens as an
                        // empty folder.
                        if (level == 0) {
                            iv_add_fold.visibility = View.VISIBLE
                            if (getDatas()[i].isFolder) {
                                val listType = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                val gson = Gson()
                                if (!getDatas()[positon].fileDaoBeans.isNullOrEmpty()) {
                                    childDatas = gson.fromJson<MutableList<FileDaoBean>>(
                                        getDatas()[positon].fileDaoBeans,
                                        listType
                                    )
                                } else {
                                    childDatas = mutableListOf()
                                }
                            }
                            level = 1
                            sortData()
                            mAdapter.setNewInstance(getDatas())
                        } else if (level == 1) {
                            // 二级目录不显示新建文件夹
                            iv_add_fold.visibility = View.GONE
                            if (getDatas()[i].isFolder) {
                                val listType = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                val gson = Gson()
                                // A folder tapped inside a root folder is parsed the same way into
                                // childTwoDatas. A folder tapped at level 2 opens nothing: level
                                // stays 2 and only the list is re-sorted.
                                if (!getDatas()[i].fileDaoBeans.isNullOrEmpty()) {
                                    childTwoDatas = gson.fromJson<MutableList<FileDaoBean>>(
                                        getDatas()[i].fileDaoBeans,
                                        listType
                                    )
                                } else {
                                    childTwoDatas = mutableListOf()
                                }
                            }
                            level = 2
                        }
                        // Sorts the list that is now current with the active sortType before the
                        // adapter gets it.
                        sortData()
                        mAdapter.setNewInstance(getDatas())
                    } else { //不是目录
                        if (!getDatas()[i].images.isNullOrEmpty()) {
                            val list = mutableListOf<String>()
                            val listType = object : TypeToken<MutableList<String>>() {}.type
                            val imgList = Gson().fromJson<MutableList<String>>(
                                getDatas()[i].images,
                                listType
                            )
                            for (j in 0 until imgList.size) {
                                list.add(imgList[j])
                            }
                            val photo = Photo(
                                list,
                                getType(getDatas()[i].type),
                                getDatas()[i].title,
                                getDatas()[i].cardType,
                                level,
                                getDatas()[i].creatTime!!
                            )
                            // At the root the record id is the row's own; inside a folder it is
                            // the id of the enclosing root row. For example, a document opened
                            // inside the folder at root index 4 passes datas[4].id.
                            val id = if (level == 0) datas[i].id else datas[positon].id
                            startActivity(
                                Intent(requireActivity(), AllComplateActivity::class.java)
                                    .putExtra("id", id).putExtra("photos", photo)
                            )
                        }
                    }
                    // Every tap that reaches this branch also closes the selection and search
                    // bars.
                    ly_buttom_action.visibility = View.GONE
                    ly_search.visibility = View.GONE
                    ly_top_file.visibility = View.GONE
                    ly_top.visibility = View.VISIBLE
                }
            }
        }

        AllRxUtils.doubleClick(iv_sort, object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                // The sort dialog opens only when the current level has rows; a choice stores
                // sortType and re-sorts that level at once.
                if (getDatas().size > 0) {
                    if (sortDialog == null) {
                        sortDialog = AllSortDialog(requireActivity())
                    }
                    sortDialog!!.setHeadStr("排序方式") //排序标题
                    sortDialog!!.setDefultPosition(sortType)
                    sortDialog!!.setItemClick { position ->
                        sortType = position
                        sortData()
                    }
                    sortDialog!!.showDialog(childFragmentManager)
                }
            }
        })
        iv_add_fold.setOnClickListener { //新建文件夹
            if (editContentDialog == null) {
                editContentDialog = AllEditContentDialog(
                    requireActivity(), "新建文件夹", mContent = ""
                )
            }
            // The listener is set again on every open because reName may have set up this dialog
            // last. At level 1 the name goes to AddFolderConfirmListener. Otherwise a non-empty
            // name shows the progress dialog and calls insertFold, and the observer closes the
            // dialog when fileList next delivers a list. This button is hidden at level 2.
            editContentDialog!!.setConfirmListen { editContent: String ->
                if (level == 1) AddFolderConfirmListener(AddFolderClickListener(this)).onClickConfrim(editContent)
                else if (!editContent.isNullOrEmpty()) {
                    showProgressDialog()
                    mViewModel?.insertFold(editContent)
                }
            }
            editContentDialog!!.show()
            // Resets the title and text on reuse, because the dialog keeps whatever it showed
            // last.
            editContentDialog!!.setContent("新建文件夹", mContent = "")
        }
    }

    /**刷新*/
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Only the root reloads from the view model; inside a folder the refresh indicator ends at
        // once and the rows stay as they are. sortType returns to 0, while the observer orders
        // reloaded rows by creatTime.
        isRefresh = true
        sortType = 0
        if(level==0){
            getData() //首次
        }else{
            sry_content.finishRefresh()
        }
        ly_buttom_action.visibility = View.GONE
        ly_top.visibility = View.VISIBLE
        ly_top_file.visibility = View.GONE
        ly_search.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Every return to this fragment, including from the search, preview and detail screens,
        // resets the view to the root and reloads.
        toOne()
    }

    private fun toOne() {
        // Clears the folder lists and both indexes so no old folder content shows; datas stays
        // empty until the observer delivers the new result.
        isRefresh = true
        childDatas = mutableListOf() //二级目录
        childTwoDatas = mutableListOf() //三级目录
        level = 0
        positon = 0
        childPositon = 0
        currentDatas = mutableListOf()
        datas = mutableListOf()
        ly_top.visibility = View.VISIBLE
        ly_search.visibility = View.GONE
        ly_top_file.visibility = View.GONE
        ly_buttom_action.visibility = View.GONE
        tv_back_level.visibility = View.GONE
        iv_add_fold.visibility = View.VISIBLE
        getData()
    }

    /** 获取当前层级的数据*/
    fun getDatas(): MutableList<FileDaoBean> {
        // Reassigns currentDatas on every call and returns that level's list itself, not a copy,
        // so sorting the result reorders that level's list in place. A level outside 0 to 2
        // returns the list chosen last.
        when (level) {
            0 -> currentDatas = datas //全部
            1 -> currentDatas = childDatas
            2 -> currentDatas = childTwoDatas
        }
        return currentDatas
    }

    override fun startObserve() {
        // Observed with the fragment as lifecycle owner; null emissions are ignored.
        mViewModel!!.fileList.observe(this, Observer { list ->
            if (list != null) {
                sry_content.finishRefresh()
                progressDialog?.dismiss()
                datas = list
                // Sorting by creatTime ascending and then reversing puts the newest first: times
                // 1, 3, 2 end as 3, 2, 1. Entries with equal times end up in the reverse of the
                // order they arrived in.
                datas.sortWith(compareBy { it.creatTime })
                datas.reverse()
                currentDatas = datas
                mAdapter.setNewInstance(currentDatas)
                mAdapter.updateAllItems(false)
            }
        })
    }

    override fun initVM(): ZMCameraViewModel {
        return getViewModel()
    }

    /**重命名*/
    fun reName(position: Int, mType: String?) {
        // The dialog starts with the row's current title, and on reuse setContent below puts that
        // title in. mType must not be null.
        if (editContentDialog == null) {
            editContentDialog = AllEditContentDialog(
                requireActivity(), "重命名", mContent = getDatas()[position].title
            )
        }
        // Stores the new title at any level through the row's or the root folder's record.
        editContentDialog!!.setConfirmListen(RenameConfirmListener(this, mType!!, position))
        editContentDialog!!.show()
        editContentDialog!!.setContent("重命名", mContent = getDatas()[position].title)
    }

    /**显示弹框*/
    fun showProgressDialog() {
        // One progress dialog is kept and shown again as needed; the fileList observer dismisses
        // it.
        if (progressDialog == null) {
            progressDialog = AllProgressDialog(requireActivity(), 1)
        }
        progressDialog!!.showDialog(childFragmentManager)
    }

    /**排序*/
    fun sortData() {
        // 0 is title descending, 1 title ascending, 2 updateTime descending, 3 ascending, 4
        // creatTime ascending, 5 creatTime descending. Only the current level's list is sorted.
        when (sortType) {
            0 -> {
                // Each rule sorts the list returned by getDatas in place with a stable sort,
                // followed by a reverse for the descending rules. Titles b, a, c under rule 0
                // become a, b, c and then c, b, a.
                getDatas().sortWith(compareBy { it.title })
                getDatas().reverse()
            }
            1 -> {
                getDatas().sortWith(compareBy { it.title })
            }
            2 -> {
                getDatas().sortWith(compareBy { it.updateTime })
                getDatas().reverse()
            }

            3 -> getDatas().sortWith(compareBy { it.updateTime })
            4 -> getDatas().sortWith(compareBy { it.creatTime })
            5 -> {
                getDatas().sortWith(compareBy { it.creatTime })
                getDatas().reverse()
            }
        }
        // The lists are sorted in place rather than replaced, so only a notify follows.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Maps a record type to the label passed in Photo. Types 1 to 8 each have their own label, and
     * any other value, including 0, falls back to the last one.
     */
    private fun getType(type: Int): String {
        return when (type) {
            1 -> "证件扫描"
            2 -> "拍图识字"
            3 -> "红酒识别"
            4 -> "营业执照核验"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆识别"
            8 -> "印章识别"
            else -> "文档扫描"
        }
    }

}
