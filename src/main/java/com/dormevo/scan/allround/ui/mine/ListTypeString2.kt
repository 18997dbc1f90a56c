package com.dormevo.scan.allround.ui.mine

import com.google.gson.reflect.TypeToken

/**
 * Differs from ListTypeString only in holding non-null strings.
 */
class ListTypeString2 : TypeToken<List<String>?>() {
}
