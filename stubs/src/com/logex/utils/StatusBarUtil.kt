// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// status bar height, transparent status bar, dark/light status bar text and full screen.
package com.logex.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Lets the content draw under a transparent status bar. */
    @JvmStatic
    fun setTransparentStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < 21) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Dark status bar text when darkText is true, light otherwise; false when the system can't. */
    @JvmStatic
    fun setStatusBarMode(activity: Activity?, darkText: Boolean): Boolean {
        if (activity == null || Build.VERSION.SDK_INT < 23) return false
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (darkText) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        return true
    }

    @JvmStatic
    fun setFullScreen(activity: Activity, fullScreen: Boolean) {
        val flag = WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (fullScreen) activity.window.addFlags(flag) else activity.window.clearFlags(flag)
    }
}
