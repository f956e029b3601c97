/*
 * Supplies the three tabs of a ViewPager: the titles come from one array and getItem builds the
 * fragment for the same index, so the array order and the when branches must stay in step.
 */
package com.zalnevex.app.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.zalnevex.app.ui.cars.CarBrandFragment
import com.zalnevex.app.ui.cars.CarProductFragment
import com.zalnevex.app.ui.cars.CarTrailerFragment

/**
 *  品牌/车集市/官网车 ViewPager Adapter
 */
class CarPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("报价大全", "挂车集市", "官网自营")

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {

        val bundle = Bundle()
        // Each call creates a new fragment with an empty Bundle: position 0 gives the brand page,
        // 1 the trailer market, and any other index the product page.
        return when (position) {

            0 -> CarBrandFragment.factory.newInstance(bundle)
            1 -> CarTrailerFragment.factory.newInstance(bundle)
            else -> CarProductFragment.factory.newInstance(bundle)
        }
    }

    /**
     * Only indexes from 0 to getCount() - 1 are valid; any other index throws.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
