/*
 * Builds one equally weighted TextView per pager page, titled by the adapter, and marks the
 * current one by selection state and full opacity. setViewPager binds both ways: a tap sets the
 * pager's item, and a page-change listener calls select when the pager moves. setCurrentTab moves
 * the pager and marks the tab directly.
 */
package com.zalnevex.app.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lahuoshenche.app.R

/**
 * A row of tabs (white text, the current one fully opaque) named by the pager's page titles; it follows the pager and a tap switches it.
 */
class TabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null

    init {
        orientation = HORIZONTAL
        if (background == null) setBackgroundResource(R.color.title_bar_color)
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        removeAllViews()
        // Without an adapter the strip stays empty but keeps the pager reference.
        val adapter = viewPager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tab.setTextColor(Color.WHITE)
            tab.setOnClickListener { viewPager.currentItem = i }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        // Marks the pager's current page straight away, since onPageSelected only fires on later
        // changes.
        select(viewPager.currentItem)
    }

    fun setCurrentTab(index: Int) {
        viewPager?.currentItem = index
        // Calls select directly as well, because setting the item the pager is already on fires no
        // page change, and with no pager bound the tabs still update.
        select(index)
    }

    private fun select(index: Int) {
        for (i in 0 until childCount) {
            // Relies on every child being a TextView, as setViewPager builds them.
            val tab = getChildAt(i) as TextView
            tab.isSelected = i == index
            tab.alpha = if (i == index) 1f else 0.6f
        }
    }
}
