/*
 * Runs the home screen. It wires tap targets to the camera, album, format-list, settings and
 * feature screens, and it fills a list with paged entries fetched through AllRetrofitClient.
 * initData settles the app key and then calls getSmileList. The refresh layout calls the same
 * method after setting the page counter `from`: pull-to-refresh resets it to 1 and load-more
 * raises it by one. Page 1 replaces the adapter's data and later pages append to `smileList`,
 * which item clicks also index. A photo picked in the album returns through onActivityResult and
 * is forwarded to AllTensileActivity.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import accountsdk.info.account.AccountInfoCallback
import accountsdk.info.account.AccountInfoLoader
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.adapter.AllEverydaySmileAdapter
import com.dormevo.scan.allround.apiall.AllRetrofitClient
import com.dormevo.scan.allround.bean.EveryDaySmileBean
import com.dormevo.scan.allround.bean.SmileBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.ui.base.BaseAllFragment
import com.dormevo.scan.allround.ui.camera.AllCameraNewActivity
import com.dormevo.scan.allround.ui.camera.AllPhotoAlbumActivity
import com.dormevo.scan.allround.ui.huoshan.page.AllFunctionalDisplayActivity
import com.dormevo.scan.allround.ui.mine.AllProtectActivity
import com.dormevo.scan.allround.ui.web.AllWebHelper
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllObjectUtils
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.util.AllToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.startActivity

/**
 * 主页
 */
class AllHomeFragment : BaseAllFragment() {


    /**
     * Sent as the "appkey" request field, or as an empty string while still null; it is filled
     * either from MMKV or from the account loader callback.
     */
    private var appKey: String? = null
    private var smileJob: Job? = null
    private var everydaySmileAdapter: AllEverydaySmileAdapter? = null
    /**
     * Backs the adapter and the item-click lookup. Page 1 swaps it for the response's own list,
     * and later pages add their items to that same list.
     */
    private var smileList: MutableList<SmileBean>? = ArrayList()
    /**
     * One-based page number sent as "pagenum". Load-more raises it before the request, and a
     * failed load-more lowers it again so the same page is asked for next time.
     */
    private var from: Int = 1

    override fun initView() {
        AllStatusBarUtil.setMargin(requireActivity(), requireView().findViewById(R.id.ll_home_top))
        AllMmkvUtil.set("isFirstHome",true)
        // Returning false from canScrollVertically stops the RecyclerView from scrolling on its
        // own.
        val linearLayoutManager: LinearLayoutManager = object : LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_everyday).layoutManager = linearLayoutManager
        everydaySmileAdapter = AllEverydaySmileAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcv_everyday).adapter = everydaySmileAdapter
        AllRxUtils.doubleClick(requireView().findViewById(R.id.iv_mine), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "cssmw_setting")
              startActivity<AllProtectActivity>()

            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_home0), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
              // The number goes to the camera screen as its "contentType" extra; toCamera also
              // sets the "isFirst" flag to true.
              toCamera(0)

            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_gszh), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<AllPhotoFormatListActivity>()

            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_clsb), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(7)

            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_yzsb), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(8)
            }
        })
        // Image restore: the picked picture comes back to onActivityResult(700, 701).
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_txhf), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(Intent(requireContext(), AllPhotoAlbumActivity::class.java), 700)
            }
        })

        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_home_rxmh), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                // Unlike toCamera, this path passes the number as "contentType" to the feature
                // display screen and leaves the "isFirst" flag untouched.
                toFunctionalDisplayActivity(11)
            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_home_nlbh), object : AllRxUtils.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(14)
            }
        })

        // Both callbacks share getSmileList and differ only in how they set `from` first.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                from++
                getSmileList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                from = 1
                getSmileList()
            }
        })
    }

    private fun getAccountInfro() {
        AccountInfoLoader.loadAccountInfo("smqns", false, callback = object : AccountInfoCallback() {
            // Runs only when MMKV had no key. It stores the key before loading, so the next
            // initData takes the MMKV branch and skips the account loader.
            override fun jishuInfro(appkey: String?) {
                appKey = appkey
                AllMmkvUtil.set("appkey", appKey)
                getSmileList()
            }
        })
    }

    private fun getSmileList() {
        // The request suspends inside a Main-dispatcher coroutine, so each view update after it
        // runs on the main thread. Each call replaces smileJob with the newest job.
        smileJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["appkey"] = appKey ?: ""
                map["pagenum"] = from
                map["pagesize"] = 20
                map["sort"] = "addtime"
                val body:EveryDaySmileBean = AllRetrofitClient(2).service.getEveryDaySmileList(map)
                // The indicator is stopped before msg is checked, so any parsed response ends the
                // spinner, whether or not msg is "ok".
                if (from == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                if (body.msg == "ok") {
                    // A page shorter than pagesize is taken as the last one. For example, 13 items
                    // turn load-more off. Exactly 20 items keep it on, and the next page, coming
                    // back empty, then turns it off.
                    if (body.result.list!!.size < 20) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    }
                    // setNewInstance hands the adapter the new list for page 1. Later pages append
                    // to smileList and pass it through setList.
                    if (from == 1) {
                        smileList = body.result.list
                        everydaySmileAdapter?.setNewInstance(smileList)
                    } else {
                        smileList?.addAll(body.result.list!!)
                        everydaySmileAdapter?.setList(smileList)
                    }
                    // The listener is set again after every successful page. It reads smileList at
                    // click time, so the position indexes whatever data the adapter shows then.
                    everydaySmileAdapter?.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            AllWebHelper.showH5(requireContext(), smileList!![position].url, "笑话大全")
                        }
                    })
                } else if (from > 1) {
                    // The page that failed is asked for again by the next load-more.
                    from--
                }
            } catch (e: Exception) {
                // The indicator has to be stopped on failure too, or it would keep spinning; the
                // view is gone if the fragment was left meanwhile. A failed load-more steps the
                // page back. Only no-host, timeout and TLS handshake errors show the network
                // toast; other errors fail silently.
                if (from == 1) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    from--
                }
                if (e is UnknownHostException || e is TimeoutException || e is SSLHandshakeException) {
                    AllToastUtils.showShort("请检查网络是否连接!")
                }
            }
        }
    }
    private fun toCamera(select: Int) {
        // The album result path sets this flag to false, so the flag records which of the two
        // entry paths ran last.
        AllMmkvUtil.set("isFirst", true)
        val intent = Intent(requireContext(), AllCameraNewActivity::class.java)
        intent.putExtra("contentType", select)
        startActivity(intent)
    }
    private fun toFunctionalDisplayActivity(select: Int) {
        val intent = Intent(requireActivity(), AllFunctionalDisplayActivity::class.java)
        intent.putExtra("contentType", select)
        startActivity(intent)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 701 for request 700 is handled; cancellations and any other results are
        // ignored.
        if (requestCode == 700 && resultCode == 701) {
            AllMmkvUtil.set("isFirst", false)
            if (data != null) {
                // The picked Photo is passed on unchanged under the same "photos" key.
                val photo = data.getParcelableExtra<Photo>("photos")!!

                startActivity(Intent(requireActivity(), AllTensileActivity::class.java)
                        .putExtra("photos", photo))
            }
        }
    }

    /**
     * The app key is read from MMKV first. It is requested from AccountInfoLoader only when
     * nothing is stored, and its callback saves the key and then loads the list.
     */
    override fun initData() {
        appKey = AllMmkvUtil.getString("appkey")
        if (AllObjectUtils.isEmpty(appKey)) {
            getAccountInfro()
        } else {
            getSmileList()
        }
    }

    /**
     * Supplies the layout that BaseAllFragment uses for this screen.
     */
    override fun setLayoutResId(): Int {
        return R.layout.duod_fragment_home_sup
    }
}
