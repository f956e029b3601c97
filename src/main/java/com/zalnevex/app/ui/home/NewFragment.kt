/*
 * Hosts a tabbed pager of car pages: CarPagerAdapter runs on the child fragment manager and
 * tab_new is bound to vp_new. The pager is built lazily, either on first lazy init or by an
 * earlier selectTab call, and both check for an existing adapter so it is built once. Fragment
 * results are forwarded to a child CarProductFragment when one is found.
 */
package com.zalnevex.app.ui.home

import android.os.Bundle

import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.zalnevex.app.adapter.CarPagerAdapter
import com.zalnevex.app.ui.cars.CarProductFragment
import kotlinx.android.synthetic.main.fragment_new.*

class NewFragment : BaseFragment() {


    private fun setupViewPager() {
        val pagerAdapter = CarPagerAdapter(childFragmentManager)
        vp_new.adapter = pagerAdapter
        // Bound only after the adapter is set, so the tabs can read the pager's pages.
        tab_new.setViewPager(vp_new)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // If no CarProductFragment child is found, the result is dropped.
        val fragment = findChildFragment(CarProductFragment::class.java)
        if (fragment != null) {
            fragment.onFragmentResult(requestCode, resultCode, data)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // selectTab may have built the pager already; a second adapter would reset its tab.
        if (vp_new.adapter == null) {
            setupViewPager()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
    }

    // May run before onLazyInitView, so it builds the pager itself when needed before switching;
    // type is used directly as the tab index.
    fun selectTab(type : Int){
        if(vp_new.adapter == null){
            setupViewPager()
        }
        tab_new.setCurrentTab(type)
    }

    override fun getLayoutId(): Int = R.layout.fragment_new

    companion object {

        fun newInstance(): NewFragment {
            val args = Bundle()
            val fragment = NewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
