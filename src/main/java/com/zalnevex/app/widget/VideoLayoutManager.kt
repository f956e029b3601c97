/*
 * Extends LinearLayoutManager with a PagerSnapHelper so each fling settles on one item, and
 * reports page changes to a listener. When its RecyclerView attaches it hooks up the snap helper
 * and a child attach-state listener, and it removes both on detach. The settled page is found
 * through the snap view after each layout pass and when scrolling goes idle. Both paths report
 * only when that position differs from the stored one. A release is reported whenever a child view
 * detaches, with its direction taken from the sign of the last scroll delta.
 */
package com.zalnevex.app.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A full-page list: a swipe moves exactly one page. The listener hears which page settled (also
 * the page first laid out, which may be a later one) and which page left the screen.
 */
class VideoLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    interface OnPageChangeListener {
        /** [tobottom] is true on the last page. */
        fun onPageSelected(index: Int, tobottom: Boolean)

        /** [isNext] is true when the list moved forward past the page. */
        fun onPageRelease(isNext: Boolean, index: Int)
    }

    private val snapHelper = PagerSnapHelper()
    private var listener: OnPageChangeListener? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Starts at NO_POSITION so the first completed layout with a child always reports a page.
     */
    private var selected = RecyclerView.NO_POSITION
    /**
     * Holds the last scroll delta on either axis; positive means the list moved forward.
     */
    private var drift = 0

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        this.listener = listener
    }

    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {}

        override fun onChildViewDetachedFromWindow(view: View) {
            // A drift of zero also counts as forward; the position is read from the detaching view
            // itself.
            listener?.onPageRelease(drift >= 0, getPosition(view))
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        // The snap helper installs its own fling and scroll handling on the view; passing null on
        // detach takes it off again.
        snapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(attachListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view.removeOnChildAttachStateChangeListener(attachListener)
        snapHelper.attachToRecyclerView(null)
        recyclerView = null
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
        super.onLayoutCompleted(state)
        val view = recyclerView ?: return
        // Returns without reporting when no child is laid out, as with an empty list.
        val position = getPosition(snapHelper.findSnapView(this) ?: return)
        if (position != selected) {
            selected = position
            // Posted so the listener runs after layout has finished rather than inside it;
            // tobottom is true only on the last item, e.g. position 4 of 5.
            view.post { listener?.onPageSelected(position, position == itemCount - 1) }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // Only a settled list is checked; dragging and settling states are ignored.
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        val view = snapHelper.findSnapView(this) ?: return
        val position = getPosition(view)
        if (position != selected) {
            selected = position
            // Shares selected with onLayoutCompleted, so a page already reported by one path is
            // not reported again by the other.
            listener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Recorded before the scroll runs, so views detached during this scroll see its direction.
        drift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        drift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }
}
