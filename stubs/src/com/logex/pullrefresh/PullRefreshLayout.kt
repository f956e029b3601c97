// Stand-in for the com.logex pull-to-refresh library (not served by any registry), written from the app's calls:
// a layout around one scrolling child; pulling down while the child is at its top starts a refresh, which
// shows a progress indicator until finishRefresh().
package com.logex.pullrefresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.logex.pullrefresh.listener.PullRefreshListener

class PullRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val headerHeight = (56 * resources.displayMetrics.density).toInt()
    private val indicator = ProgressBar(context)
    private var listener: PullRefreshListener? = null
    private var refreshing = false
    private var downY = 0f
    private var dragging = false

    init {
        indicator.visibility = View.GONE
        addView(indicator, LayoutParams(headerHeight, headerHeight, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
    }

    fun setPullRefreshListener(listener: PullRefreshListener?) {
        this.listener = listener
    }

    fun isRefreshing(): Boolean = refreshing

    /** Starts a refresh as if pulled: shows the indicator and calls onRefresh. */
    fun autoRefresh() {
        if (refreshing) return
        refreshing = true
        content()?.translationY = headerHeight.toFloat()
        indicator.visibility = View.VISIBLE
        indicator.bringToFront()
        listener?.onRefresh()
    }

    fun showLoading() = autoRefresh()

    fun finishRefresh() {
        refreshing = false
        indicator.visibility = View.GONE
        content()?.translationY = 0f
    }

    // The scrolling child: the first child that is not the indicator.
    private fun content(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== indicator }

    private fun canPull(): Boolean = isEnabled && !refreshing && content()?.canScrollVertically(-1) == false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (canPull() && ev.y - downY > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                return canPull()
            }
            MotionEvent.ACTION_MOVE -> if (canPull()) {
                dragging = true
                content()?.translationY = Math.max(0f, (ev.y - downY) / 2)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                val pulled = content()?.translationY ?: 0f
                if (ev.actionMasked == MotionEvent.ACTION_UP && pulled >= headerHeight) autoRefresh()
                else if (!refreshing) content()?.translationY = 0f
            }
        }
        return true
    }
}
