package com.zalnevex.app.ui.home

import android.os.Bundle
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.zalnevex.app.adapter.MainPagerAdapter
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * The home tab: a pager of 首页, 视频, 新闻 and 求购 (MainPagerAdapter).
 */
class HomeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView(savedInstanceState: Bundle?) {
        vp_home.adapter = MainPagerAdapter(childFragmentManager)
        vp_home.offscreenPageLimit = 3
        tab_home.setupWithViewPager(vp_home)
    }

    /** Shows page [index] of the pager (0 首页, 1 视频, 2 新闻, 3 求购). */
    fun selectPage(index: Int) {
        vp_home.currentItem = index
    }

    companion object {
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
