/*
 * Supplies the four main tabs to a ViewPager. The titles array sets both the page count and the
 * tab labels. getItem builds a new fragment for the position it is asked for, and the news tab
 * gets its url from the application's config.
 */
package com.zalnevex.app.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.zalnevex.app.CarApplication
import com.zalnevex.app.ui.index.IndexFragment
import com.zalnevex.app.ui.index.NewsFragment
import com.zalnevex.app.ui.index.PostFragment
import com.zalnevex.app.ui.index.VideoFragment

class MainPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("首页", "视频", "新闻", "求购")

    override fun getItem(position: Int): Fragment {
        when (position) {
            0// 首页

            -> return IndexFragment.newInstance()
            1// 视频

            -> return VideoFragment.newInstance()
            2// 新闻

            -> {
                val bundle = Bundle()
                // If the application instance or its appConfig is null, the bundle's "url" entry
                // is null.
                bundle.putString("url", CarApplication.getInstance()?.appConfig?.newurl)
                return NewsFragment.newInstance(bundle)
            }
            else ->
                // 求购
                return PostFragment.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // The position must be within 0..3, or the array lookup throws.
        return titles[position]
    }

    override fun getCount(): Int {
        return titles.size
    }
}
