/*
 * Carries the full List<String> type to Gson so JSON string lists deserialize.
 */
package com.dormevo.scan.allround.ui.mine

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>() {

}
