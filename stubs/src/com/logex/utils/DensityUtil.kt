// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// design-size (750 x 1334 px) to screen-pixel helpers, the same scaling as ScreenUtil.
package com.logex.utils

/** DensityUtils is another name callers use for DensityUtil. */
typealias DensityUtils = DensityUtil

object DensityUtil {

    @JvmStatic
    fun dp(px: Int): Int = ScreenUtil.scaleWidth(px)

    @JvmStatic
    fun dpToPx(px: Int): Int = ScreenUtil.scaleWidth(px)

    @JvmStatic
    fun dpToPxVertical(px: Int): Int = ScreenUtil.scaleHeight(px)
}
