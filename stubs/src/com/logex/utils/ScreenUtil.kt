// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// screen size and scaling of design sizes (px on a 750 x 1334 design) to this screen's pixels.
package com.logex.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources

/** ScreenUtils is another name callers use for ScreenUtil. */
typealias ScreenUtils = ScreenUtil

object ScreenUtil {

    private var designWidth = 750
    private var designHeight = 1334

    private val screen get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun getScreenWidth(context: Context?): Int =
        (context?.resources?.displayMetrics ?: screen).widthPixels

    /** A horizontal design size in screen pixels. */
    @JvmStatic
    fun scaleWidth(px: Int): Int = Math.round(px * screen.widthPixels / designWidth.toFloat())

    /** A vertical design size in screen pixels. */
    @JvmStatic
    fun scaleHeight(px: Int): Int = Math.round(px * screen.heightPixels / designHeight.toFloat())

    /** A design text size in screen pixels. */
    @JvmStatic
    fun scaleTextSize(px: Int): Int = scaleWidth(px)

    @JvmStatic
    fun dp(px: Int): Int = scaleWidth(px)

    @JvmStatic
    fun dpHeight(px: Int): Int = scaleHeight(px)

    /** Sets the design size and applies it to the activity's density (see AutoSize). */
    @JvmStatic
    fun setDesignSize(activity: Activity?, width: Int, height: Int) {
        designWidth = width
        designHeight = height
        AutoSize.adapt(activity, width, height)
    }
}
