// Stand-in for Tencent Bugly (com.tencent.bugly, a crash-report service; not rebuilt): init reports nothing.
package com.tencent.bugly

import android.content.Context

object Bugly {

    @JvmStatic
    fun init(context: Context?, appId: String?, isDebug: Boolean) {
    }
}
