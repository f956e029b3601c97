// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// screen adaptation to a design size given in px at 2x (750 px wide = 375 dp wide).
package com.logex.utils

import android.app.Activity
import android.content.res.Resources

object AutoSize {

    /** Sets the activity's density so that the design width fills the screen width. */
    @JvmStatic
    fun adapt(activity: Activity?, designWidth: Int, designHeight: Int) {
        if (activity == null || designWidth <= 0 || designHeight <= 0) return
        val screen = Resources.getSystem().displayMetrics
        val density = screen.widthPixels * 2f / designWidth
        val metrics = activity.resources.displayMetrics
        metrics.density = density
        metrics.scaledDensity = density * (screen.scaledDensity / screen.density)
        metrics.densityDpi = (density * 160).toInt()
    }
}
