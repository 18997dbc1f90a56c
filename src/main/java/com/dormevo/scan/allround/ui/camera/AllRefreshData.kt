package com.dormevo.scan.allround.ui.camera

/** EventBus event: stored documents changed, lists should reload. */
data class AllRefreshData(val id: String, val type: String, val isRefresh: Boolean)
