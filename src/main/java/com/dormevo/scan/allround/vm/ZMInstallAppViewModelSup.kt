/*
 * Exposes an observable list of app beans, plus a request entry point that runs inside the base
 * view model's launchUI.
 */
package com.dormevo.scan.allround.vm

import androidx.lifecycle.MutableLiveData
import com.dormevo.scan.allround.bean.AllSupAppListBean
import com.dormevo.scan.allround.bean.AllSupAppListRequest
import com.dormevo.scan.allround.repository.AllInstallAppRepository
import com.dormevo.scan.allround.vm.base.ZMBaseViewModel
import java.util.ArrayList

class ZMInstallAppViewModelSup(val installAppRepository: AllInstallAppRepository) :
    ZMBaseViewModel() {

    /**
     * It holds no value until something assigns a list to it.
     */
    val apps = MutableLiveData<ArrayList<AllSupAppListBean>>()
    fun getApps(bean: AllSupAppListRequest) = launchUI {

    }
}
