package com.zalnevex.app.widget

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import java.util.LinkedList

/**
 * A pager adapter whose pages are plain views. Views of destroyed pages are handed back to
 * instantiatePage for reuse; subclasses give the page count through getCount().
 */
abstract class BasePagerAdapter<VP : ViewPager>(protected val viewPager: VP?) : PagerAdapter() {

    private val recycled = LinkedList<View>()

    /**
     * Builds the page at [position], reusing [view] when it is not null.
     */
    abstract fun instantiatePage(view: View?, container: ViewGroup, position: Int): View

    /**
     * The number of real pages (the dots of a banner).
     */
    fun getRealCount(): Int = count

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = instantiatePage(recycled.poll(), container, position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        recycled.add(view)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    // New data rebuilds every page.
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
