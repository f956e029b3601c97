/*
 * Binds a CarListEntity into a car list row. It shows an image loaded from a fixed host plus the
 * item's relative path, then the name, registration date, emission, horsepower, update time and
 * price, each with its display suffix. The class is open so other list adapters can reuse this row
 * binding.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.zalnevex.app.DateUtils
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.CarListEntity

open class BaseCarListAdapter(context:Context, data:ArrayList<CarListEntity>, layoutId:Int):CommonAdapter<CarListEntity>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder, item: CarListEntity, position: Int) {
        // carImage holds a path relative to the host, so the host prefix is prepended to it.
        val carImage = "http://www.carshop.example/" + item.carImage
        viewHolder.setImageUrl(R.id.iv_car_image, carImage, R.drawable.default_image_place, 10)
        viewHolder.setText(R.id.tv_car_name, item.catTitle)
        val cardDate = item.cardTime + "上牌/"
        viewHolder.setText(R.id.tv_card_date, cardDate)
        viewHolder.setText(R.id.tv_car_emission, item.carDischarge + "/")
        viewHolder.setText(R.id.tv_car_power, item.carHorsepower + "马力")
        viewHolder.setText(R.id.tv_update_date, "更新时间: ${item.updateDate}")
        viewHolder.setText(R.id.tv_car_price, DateUtils.formatDecimal(item.carPrice) + "万")
    }
}
