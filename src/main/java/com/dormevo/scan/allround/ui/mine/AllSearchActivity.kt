/*
 * Searches the stored document list by keyword and lets the user open, share, rename or delete the
 * matches. getData asks the view model for the full list and observes fileList, keeping the raw
 * top-level records in datasAll and flattening matches from up to three levels into datas, which
 * the adapter shows. Nested items live as Gson JSON in their parent's fileDaoBeans, so rename and
 * delete decode the parent chain, find the item by creatTime, re-encode the JSON upward and save
 * the top-level record. Each action then clears and re-observes mViewModel.status, reacting to the
 * tag string it passed in. The isChoose flags on the listed items decide when the top and bottom
 * action bars are visible.
 */
package com.dormevo.scan.allround.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllMineDocumentAdapter
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllCommonTipDialog
import com.dormevo.scan.allround.dialog.AllEditContentDialog
import com.dormevo.scan.allround.dialog.AllProgressDialog
import com.dormevo.scan.allround.ui.base.BaseAllVMActivity
import com.dormevo.scan.allround.ui.camera.AllPhotoPreviewActivity
import com.dormevo.scan.allround.ui.home.AllComplateActivity
import com.dormevo.scan.allround.ui.zmscan.AllShareFileScan
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.lang.reflect.Type

/**
 * 搜索文档
 *
 */
class AllSearchActivity : BaseAllVMActivity<ZMCameraViewModel>(), OnRefreshListener {
    /**
     * Koin resolves the ZMCameraViewModel used by this activity.
     */
    override fun initVM(): ZMCameraViewModel =
        getViewModel()

    /**关键字*/
    var keyword: String? = null
    /**
     * Built on the first delete and then reused, with its confirm listener replaced on each tap.
     */
    private var commonTipDialog: AllCommonTipDialog? = null
    /**
     * Built on the first rename with that item's title as hint; later renames reuse it and refresh
     * the text through setContent.
     */
    private var editContentDialog: AllEditContentDialog? = null

    /**
     * Shown before each delete or update call and dismissed by the status observer once any
     * non-null status arrives.
     */
    private var GXProgressDialog: AllProgressDialog? = null
    /**列表适配器*/
    private val mAdapter: AllMineDocumentAdapter by lazy {
        // Lazy, so the adapter is first created when initView binds it to the RecyclerView.
        AllMineDocumentAdapter(this)
    }

    /**
     * Layout inflated by the base activity for this screen.
     */
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_search
    }

    /**
     * Nothing loads here; data comes from getData, which runs on resume, on refresh and on the
     * search key.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun initData() {

    }

    /**
     * Flattened search matches handed to the adapter, so an index here is the adapter position
     * used by the click handlers.
     */
    var datas: MutableList<FileDaoBean> = arrayListOf()

    /**
     * Last top-level list delivered by fileList; rename, delete and open look up the parent
     * folders of nested matches here.
     */
    var datasAll: List<FileDaoBean> = arrayListOf()
    /** 搜索获取数据库
     *@param para 搜索关键字
     */
    private fun getData(para: String? = keyword) {
        // A null or empty keyword skips the query and leaves the current list untouched, so
        // opening the screen without a "keyword" extra shows nothing until a search is made.
        if (!para.isNullOrEmpty()) {
            // The result comes back asynchronously through the fileList LiveData observed just
            // below.
            mViewModel.queryFileList()
            // getData runs on every resume, refresh, search and rename, so old observers are
            // removed first to keep only one active observer.
            mViewModel.fileList.removeObservers(this)
            mViewModel.fileList.observe(this, Observer { data ->
                if (data != null) {
                    // datasAll keeps the whole delivery, and datas is replaced by a new list so
                    // matches from an earlier search do not carry over.
                    datasAll = data
                    datas = arrayListOf()
                    if (data.size > 0) {
                        val gson = Gson()
                        // The TypeToken keeps the generic element type so Gson returns FileDaoBean
                        // objects rather than maps when decoding fileDaoBeans.
                        val type: Type = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                        for (i in data.indices) {
                            // A top-level non-folder matches when its title contains the keyword
                            // as a case-sensitive substring; folders themselves are never added
                            // here. For example, keyword "报" matches the title "报告1".
                            if (!data[i].isFolder && data[i].title.contains(para)) {
                                datas.add(data[i])
                            } else if (!data[i].fileDaoBeans.isNullOrEmpty()) {
                                val child: MutableList<FileDaoBean> =
                                    gson.fromJson(data[i].fileDaoBeans, type)
                                for (j in child.indices) {
                                    if (!child[j].isFolder && child[j].title.contains(para)) {
                                        datas.add(child[j])
                                    } else if (!child[j].fileDaoBeans.isNullOrEmpty()) {
                                        // Third level: items here match on title alone, without
                                        // the isFolder check, and nothing below this level is
                                        // read. Example: folder A holding folder B holding file
                                        // "ab" yields "ab" for keyword "a".
                                        val third: MutableList<FileDaoBean> =
                                            gson.fromJson(
                                                child[j].fileDaoBeans,
                                                type
                                            )
                                        for (p in third.indices) {
                                            if (third[p].title.contains(para)) {
                                                datas.add(third[p])
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // Only runs when the delivery has at least one record, which ends a
                        // pull-to-refresh spinner.
                        findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
                    }
                        // Runs for an empty delivery too, so an empty datas makes the adapter show
                        // the empty view.
                        mAdapter.setNewInstance(datas)
                }
            })
        }
    }

    /**
     * 重命名
     */
    private fun reName(i: Int, str: String) {
        // The dialog is created once; later renames rely on setContent after show to update the
        // hint.
        if (editContentDialog == null) {
            editContentDialog =
                AllEditContentDialog(this@AllSearchActivity, "重命名", mHint = datas[i].title)
        }
        // The listener is replaced on each call so the confirm handler captures the current index
        // i and tag str.
        editContentDialog!!.setConfirmListen(object : AllEditContentDialog.OnClickListen {
            override fun onClickConfrim(value: String) {
                // For this tag, selection mode ends before the save: both bars hidden and every
                // item unchecked.
                if (str == "renmae_search_fifle") {
                    findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    mAdapter.updateAllItems(false)
                }

                // bean becomes the top-level record to save; a level 0 match is itself top-level,
                // so it is edited in place.
                var bean: FileDaoBean? = null
                if (datas[i].level == 0) {
                    datas[i].title = value
                    datas[i].updateTime = System.currentTimeMillis()
                    bean = datas[i]
                } else if (datas[i].level == 1) {
                    val gson = Gson()
                    val type: Type = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                    for (j in datasAll.indices) {
                        if (datasAll[j].isFolder && !datasAll[j].fileDaoBeans.isNullOrEmpty()) {
                            val child: MutableList<FileDaoBean> =
                                gson.fromJson(datasAll[j].fileDaoBeans, type)
                            if (child.size > 0) {
                                // creatTime identifies the item. break leaves only this child
                                // loop, so the remaining top-level folders are still scanned.
                                for (t in child.size - 1 downTo 0) {
                                    if (child[t].creatTime == datas[i].creatTime) {
                                        child[t].title = value
                                        child[t].updateTime = System.currentTimeMillis()
                                        datasAll[j].fileDaoBeans = gson.toJson(child)
                                        bean = datasAll[j]
                                        break
                                    }

                                }
                            }
                        }
                    }
                } else if (datas[i].level == 2) {
                    val gson = Gson()
                    val type: Type = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                    for (j in datasAll.indices) {
                        if (datasAll[j].isFolder && !datasAll[j].fileDaoBeans.isNullOrEmpty()) {
                            val child: MutableList<FileDaoBean> =
                                gson.fromJson(datasAll[j].fileDaoBeans, type)
                            if (child.size > 0) {
                                for (t in child.indices) {
                                    if (child[t].isFolder && !child[t].fileDaoBeans.isNullOrEmpty()) {
                                        val third: MutableList<FileDaoBean> =
                                            gson.fromJson(child[t].fileDaoBeans, type)

                                        for (p in third.size - 1 downTo 0) {
                                            if (third[p].creatTime == datas[i].creatTime) {
                                                third[p].title = value
                                                third[p].updateTime = System.currentTimeMillis()
                                                child[t].fileDaoBeans = gson.toJson(third)
                                                datasAll[j].fileDaoBeans = gson.toJson(child)
                                                bean = datasAll[j]
                                                break
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }

                // bean stays null when no creatTime matches; then nothing is saved and no status
                // observer is registered.
                if (bean != null) {
                    // str is passed as the status tag that the observer below waits for.
                    mViewModel.updateFile(bean!!, str)
                    // Once the update reports this status, the isrefresh flag is set and the
                    // search re-runs with keyword. Earlier observers and the stored status are
                    // dropped first.
                    mViewModel.status.removeObservers(this@AllSearchActivity)
                    mViewModel.status.value = null
                    mViewModel.status.observe(this@AllSearchActivity, Observer {
                        if (it == "renmae_search_fifle") {
                            AllMmkvUtil.set("isrefresh", true)
                            // getData rebuilds datas from a fresh query. notifyItemChanged then
                            // redraws the position the renamed item had.
                            getData()
                            mAdapter.notifyItemChanged(i)
                        }
                    })
                }
            }
        })
        // show runs before setContent so a reused dialog displays the current item's title as
        // hint.
        editContentDialog!!.show()
        editContentDialog!!.setContent("重命名", mHint = datas[i].title)
    }

    /**
     * 显示加载框
     */
    internal fun showProgressDialog() {
        // The progress dialog is created once and reused for every delete or update.
        if (GXProgressDialog == null) {
            GXProgressDialog = AllProgressDialog(this, 1)
        }
        GXProgressDialog!!.showDialog(this.supportFragmentManager)
    }

    /**
     * keyword stays null when the intent has no "keyword" extra, and getData then does nothing
     * until the user searches.
     */
    override fun initView(bundle: Bundle?) {
        if (intent != null) {
            keyword = intent.getStringExtra("keyword")
        }
        // Pull-to-refresh calls back into onRefresh on this activity.
        findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)

        // Pads the search bar for the status bar height.
        AllStatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.ly_search))
        // Both back controls just close the screen.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {

            finish()

        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {

            finish()

        }
        // Leaves selection mode: both bars hidden and all items unchecked through the adapter.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            mAdapter.updateAllItems(false)
        }
        // Checks every item, then counts checked non-folders. More than one hides rename; for
        // example, three files give k = 3. Rename is not shown again here for a single file.
        findViewById<TextView>(R.id.tv_all_selector).setOnClickListener {
            mAdapter.updateAllItems(true)

            var k = 0
            for (i in datas.indices) {
                if (datas[i].isChoose && !datas[i].isFolder) {
                    k++
                }
            }
            if (k > 1) {
                findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
            }

        }
        // The search runs from the keyboard's search action, not on each keystroke.
        val etSearchContent = findViewById<EditText>(R.id.et_search_content)
        etSearchContent.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; other actions return false and keep their
                // default handling.
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        // Blank or whitespace-only input shows a toast. Typed text becomes the
                        // keyword that refresh and resume search again.
                        if (v!!.text.toString().trim().isEmpty()) {
                            AllToastUtils.showShort("搜索内容不能为空")
                        } else {
                            keyword = v.text.toString().trim()
                            getData()
                        }
                        return true
                    }
                }
                return false
            }
        })
        // Gathers, as File objects, the image paths from the images JSON of every checked item
        // that has images.
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            var files: MutableList<File> = arrayListOf()
            if (datas.size > 0) {

                for (i in datas.indices) {

                    if (datas[i].isChoose && !datas[i].images.isNullOrEmpty()) {
                        // images holds a JSON array of path strings.
                        val type: Type = object : TypeToken<MutableList<String?>>() {}.type
                        val imgs: MutableList<String> =
                            Gson().fromJson(datas[i].images, type)
                        for (j in imgs.indices) {
                            files.add(File(imgs[j]))
                        }

                    }
                }
            }

            // The list goes to AllShareFileScan even when it is empty, and selection mode ends
            // afterwards.
            AllShareFileScan.openFileByApp(this, files)
            mAdapter.updateAllItems(false)
            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE

        }

        // Deletion asks for confirmation first, then removes every checked item that has images.
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (commonTipDialog == null) {
                    // Created on the first delete tap and reused after that.
                    commonTipDialog = AllCommonTipDialog(this@AllSearchActivity, "温馨提示", "确定删除该文件吗？", true)
                }
                commonTipDialog!!.setConfirmListen(object : AllCommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        if (datas.size > 0) {
                            // Walks backward so removeAt(i) does not shift unvisited items. With
                            // checked items at 1 and 3, removing 3 first leaves index 1 valid.
                            for (i in datas.size - 1 downTo 0) {
                                if (datas[i].isChoose && !datas[i].images.isNullOrEmpty()) {
                                    // A top-level item has its own record deleted with the
                                    // "search_deleta_fifle" tag and leaves datas at once, before
                                    // the status arrives.
                                    if (datas[i].level == 0) {
                                        showProgressDialog()
                                        mViewModel.deleteFile(datas[i], "search_deleta_fifle")
                                        datas.removeAt(i)
                                    } else if (datas[i].level == 1) {
                                        val gson = Gson()
                                        val type: Type =
                                            object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                        var isDelete = false
                                        for (j in datasAll.indices) {
                                            if (datasAll[j].isFolder && !datasAll[j].fileDaoBeans.isNullOrEmpty()) {
                                                val child: MutableList<FileDaoBean> =
                                                    gson.fromJson(datasAll[j].fileDaoBeans, type)
                                                if (child.size > 0) {
                                                    for (d in child.size - 1 downTo 0) {
                                                        // Verbose log of loop sizes and indices while
                                                        // matching the child.
                                                        Log.v(
                                                            "测试",
                                                            "childDatas : "+child.size+"  d :"+d+"-----datas:" + datas.size + "  i" + i
                                                        )
                                                        if (child[d].creatTime == datas[i].creatTime) {
                                                            child.removeAt(d)
                                                            datasAll[j].fileDaoBeans =
                                                                gson.toJson(child)
                                                            showProgressDialog()
                                                            mViewModel.updateFile(
                                                                datasAll[j],
                                                                "search_udapte_fifle"
                                                            )
                                                            isDelete = true
                                                            break
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                        // The item leaves datas only when a parent folder holding
                                        // its creatTime was found and saved.
                                        if (isDelete) {
                                            datas.removeAt(i)
                                        }
                                    } else if (datas[i].level == 2) {
                                        val gson = Gson()
                                        val type: Type =
                                            object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                        var isDelete = false
                                        for (j in datasAll.indices) {
                                            if (datasAll[j].isFolder && !datasAll[j].fileDaoBeans.isNullOrEmpty()) {
                                                val child: MutableList<FileDaoBean> =
                                                    gson.fromJson(datasAll[j].fileDaoBeans, type)
                                                if (child.size > 0) {
                                                    for (t in child.indices) {
                                                        if (child[t].isFolder && !child[t].fileDaoBeans.isNullOrEmpty()) {
                                                            val third: MutableList<FileDaoBean> =
                                                                gson.fromJson(
                                                                    child[t].fileDaoBeans,
                                                                    type
                                                                )
                                                            // Walks backward so removeAt(p) is taken before the
                                                            // break ends this inner loop.
                                                            for (p in third.size - 1 downTo 0) {
                                                                if (third[p].creatTime == datas[i].creatTime) {
                                                                    third.removeAt(p)

                                                                    child[t].fileDaoBeans =
                                                                        gson.toJson(third)
                                                                    datasAll[j].fileDaoBeans =
                                                                        gson.toJson(child)
                                                                    showProgressDialog()
                                                                    mViewModel.updateFile(
                                                                        datasAll[j],
                                                                        "search_udapte_fifle"
                                                                    )
                                                                    isDelete = true

                                                                    break
                                                                }

                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                        if (isDelete) {
                                            datas.removeAt(i)
                                        }
                                    }

                                    // Any non-null status hides both bars and dismisses the
                                    // progress dialog. The list is only redrawn for the delete and
                                    // update statuses. Earlier observers and the stored status are
                                    // dropped first.
                                    mViewModel.status.removeObservers(this@AllSearchActivity)
                                    mViewModel.status.value = null
                                    // Registration sits inside the per-item loop, so it repeats
                                    // for each deleted item, but removeObservers leaves only the
                                    // last registration active.
                                    mViewModel.status.observe(
                                        this@AllSearchActivity, Observer {
                                            if (it != null) {
                                                if (it == "search_deleta_fifle" || it == "search_udapte_fifle") {
                                                    AllMmkvUtil.set("isrefresh", true)
                                                    mAdapter.notifyDataSetChanged()
                                                }
                                                findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                                                    View.GONE
                                                findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                                    View.GONE
                                                // Null until a delete or update has shown it.
                                                if (GXProgressDialog != null) {
                                                    GXProgressDialog!!.dismiss()
                                                }
                                            }
                                        }
                                    )
                                }

                            }
                        }
                    }
                })
                // show comes before setContentText and setTitle so the reused dialog always shows the
                // delete prompt.
                commonTipDialog!!.show()
                commonTipDialog!!.setContentText("确定删除该文件吗？")
                commonTipDialog!!.setTitle("温馨提示")
            }
        })
        // Opens the rename dialog for each checked item with images. The checkbox handler hides
        // this button once two or more non-folders are checked.
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            if (datas.size > 0) {
                for (i in datas.indices) {
                    if (datas[i].isChoose && !datas[i].images.isNullOrEmpty()) {
                        reName(i, "renmae_search_fifle")
                    }
                }
            }

        }
        val rvDocument = findViewById<RecyclerView>(R.id.rv_document)
        rvDocument.adapter = mAdapter
        // Inflated with no parent; the adapter shows it whenever datas is empty.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.duod_layout_empty, null)
        mAdapter.setEmptyView(emptyView) //绑定空布局文件

        // Only the checkbox child view is handled; it toggles the item and updates the bars from
        // the new checked count.
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when (view.id) {
                    R.id.iv_check_file -> {
                        // The adapter toggles this item's isChoose, and the loop then counts
                        // checked non-folders in datas.
                        mAdapter.updateItems(i)
                        var k = 0
                        for (i in datas.indices) {
                            if (datas[i].isChoose && !datas[i].isFolder) {
                                k++
                            }
                        }
                        // Two or more checked files hide rename and one shows it. For example,
                        // checking a second file sets k = 2 and hides the button.
                        if (k >= 2) {
                            findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_rename).visibility = View.VISIBLE
                        }
                        // No checked file ends selection mode; otherwise both bars are shown.
                        if (k == 0) {
                            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        // Types 3, 4 and 6 open AllPhotoPreviewActivity; every other type opens
        // AllComplateActivity with a record id.
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(madapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (datas[position].type == 3 || datas[position].type == 4
                    || datas[position].type == 6
                ) {
                    if (!datas[position].images.isNullOrEmpty()) {
                        // Copies the decoded image paths into the list handed to Photo.
                        val actuals: MutableList<String> = java.util.ArrayList<String>()
                        val type: Type = object : TypeToken<MutableList<String?>>() {}.type
                        val imgs: MutableList<String> =
                            Gson().fromJson(datas[position].images, type)
                        for (j in imgs.indices) {
                            actuals.add(imgs[j])
                        }
                        // Photo carries the paths, the label from getType, the title, cardType,
                        // level 0 and creatTime. The !! throws when creatTime is null.
                        val ph = Photo(
                            actuals,
                            getType(datas[position].type),
                            datas[position].title,
                            datas[position].cardType,
                            0,
                            datas[position].creatTime!!
                        )
                        startActivity(
                            Intent(
                                this@AllSearchActivity,
                                AllPhotoPreviewActivity::class.java
                            ).putExtra("photos", ph)
                        )
                    }
                } else {
                    if (!datas[position].images.isNullOrEmpty()) {
                        val actuals: MutableList<String> = java.util.ArrayList<String>()
                        val type: Type = object : TypeToken<MutableList<String?>>() {}.type
                        val imgs: MutableList<String> =
                            Gson().fromJson(datas[position].images, type)
                        for (j in imgs.indices) {
                            actuals.add(imgs[j])
                        }
                        val ph = Photo(
                            actuals,
                            getType(datas[position].type),
                            datas[position].title,
                            datas[position].cardType,
                            datas[position].level,
                            datas[position].creatTime!!
                        )
                        // A level 0 item sends its own id. A nested item sends the id of the
                        // top-level folder whose JSON holds an entry with the same creatTime, or 0
                        // when none is found.
                        var id: Int = 0
                        if (datas[position].level == 0) {
                            id = datas[position].id
                        } else if (datas[position].level == 1) {
                            val gson = Gson()
                            val type: Type =
                                object : TypeToken<MutableList<FileDaoBean>>() {}.type
                            for (j in datasAll.indices) {
                                if (datasAll[j].isFolder && !datasAll[j].fileDaoBeans.isNullOrEmpty()) {
                                    val child: MutableList<FileDaoBean> =
                                        gson.fromJson(datasAll[j].fileDaoBeans, type)
                                    if (child.size > 0) {
                                        // break ends only the child loop, so the last top-level
                                        // folder in datasAll with a match supplies id.
                                        for (t in child.size - 1 downTo 0) {
                                            if (child[t].creatTime == datas[position].creatTime) {
                                                id = datasAll[j].id
                                                break
                                            }

                                        }
                                    }
                                }
                            }
                        } else if (datas[position].level == 2) {
                            val gson = Gson()
                            val type: Type =
                                object : TypeToken<MutableList<FileDaoBean>>() {}.type
                            for (j in datasAll.indices) {
                                if (datasAll[j].isFolder && !datasAll[j].fileDaoBeans.isNullOrEmpty()) {
                                    val child: MutableList<FileDaoBean> =
                                        gson.fromJson(datasAll[j].fileDaoBeans, type)
                                    if (child.size > 0) {
                                        for (t in child.indices) {
                                            if (child[t].isFolder && !child[t].fileDaoBeans.isNullOrEmpty()) {
                                                val third: MutableList<FileDaoBean> =
                                                    gson.fromJson(child[t].fileDaoBeans, type)

                                                // For level 2 the id is still the top-level folder's
                                                // id, not the inner folder's.
                                                for (p in third.size - 1 downTo 0) {
                                                    if (third[p].creatTime == datas[position].creatTime) {
                                                        id = datasAll[j].id
                                                        break
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        // The target screen receives the resolved top-level id and the Photo.
                        startActivity(
                            Intent(
                                this@AllSearchActivity,
                                AllComplateActivity::class.java
                            )
                                .putExtra("id", id)
                                .putExtra("photos", ph)
                        )
                    }

                }
                // Every item click also ends selection mode and hides both bars.
                mAdapter.updateAllItems(false)

                findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            }
        })

    }

    /**
     * Nothing is observed here; observers are registered in getData, in reName and in the delete
     * confirm handler.
     */
    override fun startObserve() {

    }

    /**
     * finishRefresh runs right away, before the query result arrives; the fileList observer calls
     * it again after filling a non-empty result.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData()
        findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
    }


    /**
     * onResume also follows the first onCreate, so the search for the intent keyword first runs
     * here.
     */
    override fun onResume() {
        super.onResume()
        // Reloads on every resume with the current keyword, so changes made on opened
        // screens show up on return.
        getData()
    }

    /**
     * Maps the stored type code to the label passed into Photo. Any code outside 1 to 8, 0
     * included, falls to "文档扫描"; for example, 6 gives "拍照翻译".
     */
    private fun getType(type: Int): String {
        return when (type) {
            2 -> "文字识别"
            3 -> "红酒识别"
            4 -> "营业执照核验"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆识别"
            1 -> "证件扫描"
            8 -> "印章识别"
            else -> "文档扫描"
        }
    }
}
