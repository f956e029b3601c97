/*
 * Lists city names as plain strings, each shown in one TextView.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lahuoshenche.app.R
import com.zalnevex.app.widget.BaseListAdapter

class CityListAdapter(context:Context, data:ArrayList<String>, layoutId:Int):BaseListAdapter<String>(context, data, layoutId) {
    override fun getItemText(position: Int): String {
        return getItem(position)
    }

    /**
     * A fresh view is inflated on every call, with no parent and no reuse, and the raw string is
     * shown as the row text.
     */
    override fun getView(position:Int): View {
        val convertView = inflater.inflate(layoutId, null)
        val tvCityName: TextView = convertView.findViewById(R.id.tv_city_name)
        val item = getItem(position)
        tvCityName.text = item
        return convertView
    }
}
