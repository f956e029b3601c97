/*
 * Binds each CarListEntity to a car list row: the image path is appended to a fixed base address,
 * the title fills the name, and the price view shows only when a price range string is present.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.list.CommonAdapter
import com.logex.adapter.list.base.BaseViewHolder
import com.zalnevex.app.model.CarListEntity

class CarListAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) : CommonAdapter<CarListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder, item: CarListEntity, position: Int) {

        viewHolder.setImageUrl(R.id.iv_car_image, "http://www.app.example/" + item.carImage, R.drawable.default_image_place, 4)
        viewHolder.setText(R.id.tv_car_name, item.catTitle)
        // The price view is hidden when carPricefw is null or empty, but the price text on the
        // next line is set either way.
        viewHolder.setVisible(R.id.tv_car_price, item.carPricefw?.isNotEmpty() ?: false)
        viewHolder.setText(R.id.tv_car_price, "${item.carPricefw}万")
    }

}
