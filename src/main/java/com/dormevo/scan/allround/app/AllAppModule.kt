/*
 * Declares the Koin graph that wires view models to shared repositories, whose constructor
 * arguments are resolved by get() from registered definitions; both modules are loaded together so
 * those lookups can cross modules.
 */
package com.dormevo.scan.allround.app

import com.dormevo.scan.allround.repository.AllFeedbackRepository
import com.dormevo.scan.allround.repository.AllInstallAppRepository
import com.dormevo.scan.allround.repository.AllMainRepository
import com.dormevo.scan.allround.repository.CameraRepositor
import com.dormevo.scan.allround.repository.datasource.AllRemoteDataSource
import com.dormevo.scan.allround.vm.ZMCameraViewModel
import com.dormevo.scan.allround.vm.ZMFeedbackViewModelSup
import com.dormevo.scan.allround.vm.ZMInstallAppViewModelSup
import com.dormevo.scan.allround.vm.ZMMainViewModelSup
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each view model is built lazily on request, so a missing definition fails then, not at
 * declaration.
 */
val viewModelModule = module {
    // 问题反馈
    viewModel { ZMFeedbackViewModelSup(get()) }
    // 首页
    viewModel { ZMMainViewModelSup(get()) }
    // 安装app
    viewModel { ZMInstallAppViewModelSup(get()) }
    // 相机与扫描
    viewModel { ZMCameraViewModel(get()) }
}

val repositoryModule = module {
    // single keeps one instance per Koin container, shared by every dependent that requests it.
    single { AllRemoteDataSource() }
    single { AllFeedbackRepository(get()) }
    single { AllMainRepository(get()) }
    single { AllInstallAppRepository(get()) }
    single { CameraRepositor(get()) }

}

val appModule = listOf(viewModelModule, repositoryModule)
