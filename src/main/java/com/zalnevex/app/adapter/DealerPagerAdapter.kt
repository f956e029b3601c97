/*
 * Supplies three dealer tabs to a ViewPager: a profile page and two car lists that differ only in
 * their car_type value. Each page gets a new Bundle carrying dealer_id, and
 * FragmentStatePagerAdapter creates the pages through getItem on demand.
 */
package com.zalnevex.app.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.zalnevex.app.ui.dealer.DealerCarsFragment
import com.zalnevex.app.ui.dealer.DealerProfileFragment

class DealerPagerAdapter(fm:FragmentManager, private val dealerId:String?):FragmentStatePagerAdapter(fm) {
    /**
     * The titles array sets both the page count and the title of each tab.
     */
    private val titles = arrayOf("公司介绍", "在售新车", "库存新车")

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment? {
        val extras = Bundle()
        extras.putString("dealer_id", dealerId)
        when(position) {
            // The profile tab gets only the dealer id.
            0 -> return DealerProfileFragment.newInstance(extras)
            1 -> {
                extras.putString("dealer_id", dealerId)
                extras.putInt("car_type", 0)
                return DealerCarsFragment.newInstance(extras)
            }
            else -> {
                extras.putString("dealer_id", dealerId)
                extras.putInt("car_type", 1)
                return DealerCarsFragment.newInstance(extras)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
