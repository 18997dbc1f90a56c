/*
 * Home screen that turns tile taps into camera launches and shows an update prompt. Each tile
 * handler is registered through AllRxUtils.doubleClick and mostly calls toCamera with a content
 * type from 0 to 5. startObserve watches the view model's data LiveData, parses its configValue
 * JSON and opens an AllNewVersionDialog when a newer version is reported. onActivityResult
 * forwards a returned Photo to AllTensileActivity, and the shared "isFirst" flag in AllMmkvUtil is
 * set before a camera launch and cleared when that result arrives.
 */
package com.dormevo.scan.allround.ui.home

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.bean.AllSupUpdateBean
import com.dormevo.scan.allround.bean.AllSupUpdateInfoBean
import com.dormevo.scan.allround.dao.Photo
import com.dormevo.scan.allround.dialog.AllNewVersionDialog
import com.dormevo.scan.allround.ui.base.BaseAllVMFragment
import com.dormevo.scan.allround.ui.camera.AllCameraNewActivity
import com.dormevo.scan.allround.util.AllAppSizeUtils
import com.dormevo.scan.allround.util.AllAppUtils
import com.dormevo.scan.allround.util.AllMmkvUtil
import com.dormevo.scan.allround.util.AllRxUtils
import com.dormevo.scan.allround.util.AllStatusBarUtil
import com.dormevo.scan.allround.vm.ZMMainViewModelSup
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AllAppFragment : BaseAllVMFragment<ZMMainViewModelSup>() {

    /**
     * Holds the latest update dialog; each qualifying LiveData emission replaces it with a new
     * instance.
     */
    @JvmField
    var mVersionDialogPSGX: AllNewVersionDialog? = null
    override fun initView() {
        //设置间距
        AllStatusBarUtil.setMargin(requireActivity(), requireView().findViewById(R.id.ll_app_top))

        // Tile ids and content types do not line up one to one: home2 skips toCamera and no home6
        // is wired, so home3 maps to type 2 and home7 to type 5.
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_app_home0), object :
            AllRxUtils.OnEvent {

            override fun onEventClick() {
                toCamera(0)
            }
        })

        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_app_home1), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(1)
            }
        })
        // This tile opens the translate tab (FYCameraTranslateFragment) instead of going through
        // toCamera.
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_app_home2), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                // The lookup runs against the host activity, so its layout must contain
                // R.id.ll_three, or findViewById returns null and performClick throws.
                requireActivity().findViewById<View>(R.id.ll_three).performClick()


            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_app_home3), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(2)
            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_app_home4), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(3)
            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_app_home5), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(4)
            }
        })
        AllRxUtils.doubleClick(requireView().findViewById(R.id.ll_app_home7), object :
            AllRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(5)
            }
        })
    }

    private fun toCamera(type: Int) {
        // Marks that a camera flow has started; onActivityResult resets this flag to false.
        AllMmkvUtil.set("isFirst", true)
        val intent = Intent(requireContext(), AllCameraNewActivity::class.java)
        // The tile's type travels as the "contentType" extra for the camera activity to read.
        intent.putExtra("contentType", type)
        startActivity(intent)
    }

    /**
     * 数据返回处理
     *
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the 700/701 request and result pair is handled, and the flag is cleared even when
        // no data Intent comes back.
        if (requestCode == 700 && resultCode == 701) {
            AllMmkvUtil.set("isFirst", false)
            if (data != null) {
                // The double-bang throws if the "photos" extra is missing, so a 701 result must
                // always carry a Photo.
                val photo: Photo = data.getParcelableExtra("photos")!!
                startActivity(
                    Intent(
                        requireActivity(),
                        AllTensileActivity::class.java
                    ).putExtra("photos", photo)
                )
            }
        }
    }

    /**
     * Created with no explicit Looper, so it binds to the thread that constructs the fragment.
     */
    var handler = Handler()
    var run: Runnable? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending callbacks so nothing posted here runs after the view is torn down; the
        // following call already clears every message and callback.
        handler.removeCallbacks(run)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 开始数据监听
     */
    override fun startObserve() {
        mViewModel.data.observe(this, object : Observer<AllSupUpdateBean> {
            override fun onChanged(bean: AllSupUpdateBean) {

                // A null configValue makes Gson return null, which the next check handles;
                // malformed JSON throws instead.
                val info = Gson().fromJson(bean.configValue, AllSupUpdateInfoBean::class.java)
                // Both a status of 1 and a non-null versionId are required before any comparison
                // with the installed version.
                if (bean.status == 1 && info != null && info.versionId != null) {
                    if (AllAppSizeUtils.isUpdata(
                            AllAppUtils.getAppVersionName(),
                            info.versionId!!
                        )
                    ) {
                        // mustUpdate is passed through so the dialog itself decides whether the
                        // update can be skipped.
                        mVersionDialogPSGX = AllNewVersionDialog(
                            requireActivity(),
                            info.versionId,
                            info.versionBody,
                            info.downloadUrl,
                            info.mustUpdate
                        )
                        mVersionDialogPSGX!!.show()
                    }
                }
            }
        })
    }

    override fun initVM(): ZMMainViewModelSup {
        // Koin resolves the view model, scoped to this fragment.
        return getViewModel<ZMMainViewModelSup>()
    }

    override fun initData() {
    }

    override fun setLayoutResId(): Int {
        return R.layout.duod_fragment_app_sup

    }

}
