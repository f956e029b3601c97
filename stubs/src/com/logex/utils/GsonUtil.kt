// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// the shared Gson instance.
package com.logex.utils

import com.google.gson.Gson

object GsonUtil {

    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}
