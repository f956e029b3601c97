/*
 * Binds each CarListEntity to a list row: a rounded image from carImage under a fixed host, the
 * title, and the price formatted by DateUtils.formatDecimal.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.zalnevex.app.DateUtils
import com.logex.adapter.list.BaseAdapter
import com.logex.adapter.list.holder.BaseViewHolder
import com.zalnevex.app.model.CarListEntity

/**
 * 车辆列表adapter
 */

class CarListAdapter4(context: Context, items: ArrayList<CarListEntity>, layoutId: Int) : BaseAdapter<CarListEntity>(context, items, layoutId) {

    override fun convert(holder: BaseViewHolder, carListEntity: CarListEntity, position: Int) {
        holder.setRoundedImageUrl(R.id.iv_car_image, "http://www.truckshop.example/" + carListEntity.carImage, R.drawable.default_image_place, 10,
                true, true, false, false)
        holder.setText(R.id.tv_car_name, carListEntity.catTitle)
        // The price is shown with the 万元 unit appended after the formatted number.
        holder.setText(R.id.tv_car_price, DateUtils.formatDecimal(carListEntity.carPrice) + "万元")
    }
}
