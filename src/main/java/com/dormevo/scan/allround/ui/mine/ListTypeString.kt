/*
 * Gives Gson the full generic type for reading a JSON list of strings.
 */
package com.dormevo.scan.allround.ui.mine

import com.google.gson.reflect.TypeToken

class ListTypeString : TypeToken<List<String?>?>() {
}
