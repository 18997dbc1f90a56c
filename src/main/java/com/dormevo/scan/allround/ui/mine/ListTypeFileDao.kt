/*
 * Gives Gson the full generic type for reading a JSON list of FileDaoBean.
 */
package com.dormevo.scan.allround.ui.mine

import com.dormevo.scan.allround.dao.FileDaoBean
import com.google.gson.reflect.TypeToken

class ListTypeFileDao : TypeToken<List<FileDaoBean?>?>() {
}
