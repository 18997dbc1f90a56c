package com.dormevo.scan.allround.util

class AllAppSizeUtils {

    companion object{
        /**
         * 用于比较版本号大小的
         *
         * @param oldv 当前版本号
         * @param newv 要比较的版本号
         * @return true 代表 newv 比 oldv 新，否则为 false
         *
         *  封装后调用十分简洁 :<br></br>
         * // 当前版本 currentVersion，
         * // 服务器最新版本 newestVersion<br></br>
         *
         *  // 判断 newestVersion 是不是比 currentVersion 要新<br></br>
         *  val result = AllAppSizeUtils.isUpdata(currentVersion, newestVersion)<br></br>
         * // 输出结果<br></br>
         * println(result)
         */
         fun isUpdata(oldv: String?, newv: String?): Boolean {
            if (oldv==null||newv==null){
                return false
            }

            // Missing segments count as 0, e.g. "1.2" vs "1.2.1" compares 2=2, then 0<1, so true.
            // A non-numeric segment throws NumberFormatException.
            val oldv_vers = oldv.split("\\.".toRegex()).toTypedArray()
            val newv_vers = newv.split("\\.".toRegex()).toTypedArray()

            // Extra old segments are never read, so "1.0.1" vs "1.0" gives false.
            for (i in newv_vers.indices) {
                // 分段比较，旧版本缺少的段按 0 处理
                val oldv_v: Int = oldv_vers.getOrNull(i)?.toInt() ?: 0
                val newv_v: Int = newv_vers[i].toInt()
                if (newv_v > oldv_v) {
                    return true
                }
                if (newv_v < oldv_v) {
                    return false
                }
            }
            // Equal versions return false.
            return false // 没有更新的版本
        }
    }
}
