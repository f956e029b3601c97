package com.zalnevex.app.widget

import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

/**
 * The banner pager's scroller: every page change takes the same time, whatever the distance.
 */
class FixedSpeedScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {

    private val duration = 600

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, duration)
    }
}
