/*
 * Shows a dialog where the user picks a destination folder, up to two levels deep, for saving or
 * moving a document. Top-level folders come from the view model's file query. Each folder keeps
 * its children as a JSON string in fileDaoBeans, which Gson parses when the folder is opened. The
 * fields level, positon and childPositon record where the user is, and the item taps, the back
 * button and the new-folder button all read and change them. On save, the current selection goes
 * to OnSelectSaveListener and the dialog closes.
 */
package com.dormevo.scan.allround.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllFolderAdapter
import com.dormevo.scan.allround.dao.FileDaoBean
import com.dormevo.scan.allround.ui.home.AllScanSaveActivity
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllToastUtils
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * type 2 switches the titles to the "move" wording, and type 1 stops the save button from calling
 * the listener at all. Any other value uses the save wording.
 */
class AllFileButtomDialog(
    val mContext: Context,
    var mViewModelGX: ZMCameraViewModel,
    var type: Int = 0  // 0存储 2 移动至所有文档
) : AllCommonDialog() {
    /**
     * Created on first use by showProgressDialog and reused after that; each status observer
     * dismisses it once its own tag arrives.
     */
    private var GXProgressDialog: AllProgressDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.duod_dialog_file_buttom
    }

    /**
     * 0 means the top folder list is shown, 1 means the children of datas[positon] are shown, and
     * 2 means the child childDatas[childPositon] is chosen and the list is hidden.
     */
    private var level=0
    private lateinit var adapter: AllFolderAdapter
    /**
     * Holds only the folder entries of the latest query, in query order, and positon indexes into
     * it. getFolderList appends to this list, so it must be emptied before a re-query.
     */
    private  var datas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Keeps the whole last query result, files included, while datas keeps only its folders.
     */
    private  var datasAll: List<FileDaoBean> = ArrayList()
    /**
     * Holds every child parsed from datas[positon].fileDaoBeans, files as well as folders, because
     * this is the list that gets serialized back into the parent when a subfolder is added.
     */
    private  var childDatasAll: MutableList<FileDaoBean> = ArrayList()
    /**
     * Holds the parsed contents of the chosen second-level folder; it is filled at level 2 and
     * passed to the listener unchanged.
     */
    private  var childTwoDatasAll: MutableList<FileDaoBean> = ArrayList()
    private  var positon: Int=0
    /**
     * Holds the folder-only subset of childDatasAll shown at level 1, and childPositon indexes
     * into it.
     */
    private  var childDatas: MutableList<FileDaoBean> = ArrayList()
    private  var childPositon: Int=0
    var listener: OnSelectSaveListener? = null

    interface OnSelectSaveListener {
        /**
         * Receives the id of the chosen top folder plus the navigation state, so the caller can
         * tell which level the document should land in.
         */
        fun save(
            parentId: Int,
            datas: MutableList<FileDaoBean>,
            level: Int,
            positon: Int,
            childPositon: Int,
            childDatasAll: MutableList<FileDaoBean>,
            childTwoDatasAll: MutableList<FileDaoBean>
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the no-title style is in place before the dialog window is built.
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Builds every listener and starts the folder query. The adapter has to exist before
     * getFolderList, because the query's observer feeds data into it.
     */
    private fun initView() {
        datas = ArrayList()
        childDatas = ArrayList()
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })
        adapter = AllFolderAdapter(mContext)
        getFolderList()


        // The default title stays for the other types; only type 2 replaces it.
        if(type==2){
            requireView().findViewById<TextView>(R.id.tv_title).setText("移动至所有文档")
        }


        AllRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_new_create), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                var dialog=AllEditContentDialog(mContext,"新建文件夹","新建文件夹");
                dialog.onClickListen =
                object : AllEditContentDialog.OnClickListen {
                    override fun onClickConfrim(content: String) {

                        // Only an empty name is rejected; a name made only of spaces is accepted
                        // as it is.
                        if (content.length==0){
                            AllToastUtils.showShort("文件夹名称不能为空")
                        }else{
                            // Both branches below need the view model's data, which this dialog
                            // only loads when hosted by AllScanSaveActivity; elsewhere, confirming
                            // does nothing. At level 2 neither branch runs, matching the disabled
                            // create button.
                            if (mContext is AllScanSaveActivity) {
                                // A top-level folder is a real row, so it is inserted and starts
                                // with an empty child JSON.
                                if(level==0){
                                    var fileDao= FileDaoBean()
                                    fileDao.isFolder = true
                                    fileDao.title = content
                                    fileDao.creatTime = System.currentTimeMillis()
                                    fileDao.level = 0
                                    fileDao.fileDaoBeans = ""
                                    showProgressDialog()
                                    mViewModelGX.insertFile(fileDao,"dialog_insert")
                                    // The status LiveData is shared by several operations, so this
                                    // observer acts only on the "dialog_insert" tag.
                                    mViewModelGX.status.observe(this@AllFileButtomDialog,
                                        object : Observer<String?> {
                                            override fun onChanged(status: String?) {
                                            if(status.equals("dialog_insert") ){
                                                // getFolderList appends to datas rather than replacing
                                                // it, so the list is cleared first to avoid
                                                // duplicate folders.
                                                datas= ArrayList()
                                                getFolderList()
                                                requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                                                requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                                                GXProgressDialog?.dismiss()
                                            }
                                            }
                                    })

                                }else if(level==1){
                                    // A second-level folder is not a row of its own; it exists
                                    // only inside the parent's JSON.
                                    var fileDao= FileDaoBean()
                                    fileDao.isFolder = true
                                    fileDao.title = content
                                    fileDao.creatTime = System.currentTimeMillis()
                                    fileDao.level = 1
                                    childDatas.add(fileDao)
                                    childDatasAll.add(fileDao)
                                    var gson= Gson()
                                    val datajson: String = gson.toJson(childDatasAll)
                                    // For example, if the parent holds a file and folder X, the
                                    // written JSON then lists the file, X and the new folder. The
                                    // file survives because childDatasAll, not childDatas, is
                                    // serialized.
                                    datas.get(positon).fileDaoBeans = datajson
                                    showProgressDialog()
                                    mViewModelGX.updateFile(datas.get(positon),"dialog_update")
                                    mViewModelGX.status.observe(this@AllFileButtomDialog,
                                        object : Observer<String?> {
                                            override fun onChanged(status: String?) {
                                                // Only the parent row changed, so the adapter,
                                                // already showing childDatas with the new entry
                                                // appended, just needs a refresh.
                                                if(status.equals("dialog_update")){
                                                    requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                                                    requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                                                    adapter.notifyDataSetChanged()
                                                    GXProgressDialog?.dismiss()
                                                }
                                            }
                                        })
                                }
                            }

                        }
                    }
                }
                dialog.show()


            }
        })




        AllRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_save), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                // With type 1 the save button only closes the dialog.
                if(type!=1){
                    if (datas != null && datas.size >=1) {
                        // The id is always taken from the top-level folder; deeper choices reach
                        // the caller through level, childPositon and the two child lists.
                        listener?.save(
                            datas.get(positon).id,
                            datas,
                            level,
                            positon,
                            childPositon,
                            childDatasAll,
                            childTwoDatasAll
                        )
                    }
                }


                // The dialog closes even when nothing was saved, for example when there are no
                // folders.
                dismiss()
            }
        })

        AllRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_back_level), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                // This branch sets level to 0 before the level==2 check runs, so one tap moves
                // back exactly one level. Swapping the two blocks would make a tap at level 2 jump
                // straight to level 0.
                if(level==1){

                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.shape_coloraccent_20)


                    requireView().findViewById<TextView>(R.id.tv_title).setText("文档保存至'所有文档'")
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setText("")
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.GONE)

                    if(datas!=null && datas.size>0){
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                        // Restores the top list without a re-query, since datas still holds it.
                        adapter.setNewInstance(datas)
                    }else{
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.VISIBLE)
                    }
                    level=0
                }
                // Going back from level 2 shows level 1 again, re-enables folder creation and
                // hides the second-level breadcrumb.
                if(level==2){

                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.shape_coloraccent_20)



                    // positon is still valid here because it only changes on a top-level tap.
                    requireView().findViewById<TextView>(R.id.tv_title).setText("文档保存至'"+datas.get(positon).title+"'")
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setText(""+datas.get(positon).title)
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_child_title_tip).setVisibility(View.GONE)


                    if(childDatas!=null && childDatas.size>0){
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                        adapter.setNewInstance(childDatas)
                    }else{
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.VISIBLE)
                    }
                    level=1
                }
            }
        })


        // Taps are handled by level. At level 0 a tap opens a folder, at level 1 it chooses a
        // subfolder, and any other level only shows the empty state.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(madapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if(datas!=null && datas.size>0){
                    if(level==0){
                        // The tapped index is kept so that saving, creating and going back can
                        // find the parent in datas later.
                        positon=position
                        level=1
                        requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                        requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.shape_coloraccent_20)

                        requireView().findViewById<TextView>(R.id.tv_title).setText("文档保存至'"+datas.get(position).title+"'")
                        requireView().findViewById<TextView>(R.id.tv_title_tip).setText(""+datas.get(position).title)
                        requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.tv_title_tip).setVisibility(View.VISIBLE)
                        // Reset before parsing, so a folder with no child JSON shows the empty
                        // state instead of the previous folder's children.
                        childDatas= ArrayList()
                        childDatasAll = ArrayList()
                        if(datas.get(position).fileDaoBeans!=null && datas.get(position).fileDaoBeans.length!=0){
                            // Inside this block, type is the Gson list type and hides the dialog's
                            // type field; the title built at level 1 still reads the field.
                            var type = object : TypeToken<List<FileDaoBean>>() {}.type
                            val fromJson: MutableList<FileDaoBean> = Gson().fromJson(datas.get(position).fileDaoBeans, type)
                            for (bean in fromJson){
                                if(bean.isFolder){
                                    childDatas.add(bean)
                                }
                            }
                            // childDatas and childDatasAll share the same bean objects, so a child
                            // folder appears in both lists.
                            childDatasAll=fromJson
                        }
                        if(childDatas!=null && childDatas.size>0){
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.VISIBLE)
                        }
                        adapter.setNewInstance(childDatas)
                    }else if(level==1){
                        // For example, with datas [A, B] and B's folders [C], tapping B and then C
                        // sets positon 1 and childPositon 0, and the title ends in "B>C".
                        childPositon=position
                        level=2
                        requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(false)
                        requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.shape_66449cf5_21)

                        requireView().findViewById<TextView>(R.id.tv_title).setText("文档"+(if(type==2)"移动" else "保存")+"至'"+datas.get(positon).title+">"+childDatas.get(childPositon).title+"'")
                        requireView().findViewById<TextView>(R.id.tv_title_tip).setText(""+datas.get(positon).title)

                        requireView().findViewById<TextView>(R.id.tv_child_title_tip).setVisibility(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.tv_child_title_tip).setText(""+childDatas.get(childPositon).title)
                        requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.tv_title_tip).setVisibility(View.VISIBLE)

                        // There is no third level, so the list and the empty view are both hidden
                        // and only the titles show the choice.
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)

                        // Reset so a child folder without JSON passes an empty list rather than an
                        // earlier folder's contents.
                        childTwoDatasAll=ArrayList()

                        if(childDatas.get(childPositon).fileDaoBeans!=null && childDatas.get(childPositon).fileDaoBeans.length!=0){
                            var type = object : TypeToken<List<FileDaoBean>>() {}.type
                            val fromJson: MutableList<FileDaoBean> = Gson().fromJson(childDatas.get(childPositon).fileDaoBeans, type)
                            for (bean in fromJson){
                                childTwoDatasAll.add(bean)

                            }
                        }
                    }else{
                        // Folder creation stays disabled here and the empty view is shown.
                        requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(false)
                        requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.shape_66449cf5_21)
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.VISIBLE)
                    }
                }

            }

        })
    }

    /**
     * Loads the folders only when hosted by AllScanSaveActivity. A new MutableLiveData holds no
     * value, so the observer added below does not fire with data left over from an earlier query.
     */
    fun getFolderList() {

        if (mContext is AllScanSaveActivity) {

            //设置liveData
            mViewModelGX.fileList = MutableLiveData()
            //查询
            mViewModelGX.queryFileList()
            //订阅
            mViewModelGX.fileList.observe(
                this,
                object : Observer<List<FileDaoBean>?> {
                    // A null result is ignored and the views stay as they are.
                    override fun onChanged(dataList: List<FileDaoBean>?) {
                        if (dataList != null) {
                            datasAll=dataList
                            // Only folders become choices; files remain only in datasAll.
                            for (index in 0 until dataList.size){
                                if(dataList.get(index).isFolder){
                                    datas.add(dataList.get(index))
                                }
                            }
                            // The data is always handed to the adapter, but the visibility switch
                            // and the adapter's attachment to the RecyclerView happen only when at
                            // least one folder exists.
                            adapter.setNewInstance(datas)
                            if(datas!=null && datas.size>0){
                                requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                                requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                                requireView().findViewById<RecyclerView>(R.id.ry_save_index).setAdapter(adapter)
                            }
                        }
                    }
                })

        }
    }

    /**
     * Reuses one progress dialog instance across calls.
     */
    private fun showProgressDialog() {
        if (GXProgressDialog == null) {
            GXProgressDialog = AllProgressDialog(mContext, 1);
        }
        // It is shown through the child fragment manager, so it is tied to this dialog fragment.
        GXProgressDialog!!.showDialog(childFragmentManager);
    }


}
