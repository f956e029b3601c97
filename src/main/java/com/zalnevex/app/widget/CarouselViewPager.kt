package com.zalnevex.app.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * The home banner pager: once started it moves to the next page every few seconds and wraps
 * around to the first page after the last.
 */
class CarouselViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ViewPager(context, attrs) {

    private val interval = 3000L
    private var running = false

    private val next = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) {
                currentItem = (currentItem + 1) % count
            }
            postDelayed(this, interval)
        }
    }

    /**
     * 0 starts the carousel, 1 stops it.
     */
    fun setLifeCycle(state: Int) {
        removeCallbacks(next)
        running = state == 0
        if (running) {
            postDelayed(next, interval)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (running) {
            setLifeCycle(0)
        }
    }
}
