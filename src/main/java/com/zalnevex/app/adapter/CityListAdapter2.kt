/*
 * Shows each city name string in the row's tv_city_name text view.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.logex.adapter.list.BaseAdapter
import com.logex.adapter.list.holder.BaseViewHolder

class CityListAdapter2(context: Context, items: ArrayList<String>, layoutId: Int) : BaseAdapter<String>(context, items, layoutId) {

    override fun convert(viewHolder: BaseViewHolder, item: String, position: Int) {
        viewHolder.setText(R.id.tv_city_name, item)
    }
}
