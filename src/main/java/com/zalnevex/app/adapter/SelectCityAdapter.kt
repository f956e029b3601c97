/*
 * Binds selected-city rows, showing only each entry's city name; the other values the entry
 * carries are not displayed here.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.BaseAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.SelectCityEntity

class SelectCityAdapter(context: Context, data: ArrayList<SelectCityEntity>, layoutId: Int)
    : BaseAdapter<SelectCityEntity>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder, item: SelectCityEntity, i: Int) {
        viewHolder.setText(R.id.tv_city_name, item.cityName)
    }

}
