package com.dormevo.scan.allround.ui.mine

import com.dormevo.scan.allround.dao.FileDaoBean
import com.google.gson.reflect.TypeToken

/**
 * Same element type as ListTypeFileDao, declared as a separate token class.
 */
class ListTypeFileDao2 : TypeToken<List<FileDaoBean?>?>() {
}
