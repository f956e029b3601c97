// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// a logger over android.util.Log.
package com.logex.utils

import android.util.Log

/** LogUtil is another name callers use for Logger. */
typealias LogUtil = Logger

object Logger {

    private const val TAG = "Logger"

    /** Lowest android.util.Log priority written; 0 writes everything. */
    @JvmStatic
    var level: Int = Log.DEBUG

    @JvmStatic
    fun d(msg: String?) = write(Log.DEBUG, msg)

    @JvmStatic
    fun i(msg: String?) = write(Log.INFO, msg)

    @JvmStatic
    fun info(msg: String?) = write(Log.INFO, msg)

    @JvmStatic
    fun log(msg: String?) = write(Log.INFO, msg)

    @JvmStatic
    fun e(msg: String?) = write(Log.ERROR, msg)

    private fun write(priority: Int, msg: String?) {
        if (priority >= level) Log.println(priority, TAG, msg ?: "null")
    }
}
