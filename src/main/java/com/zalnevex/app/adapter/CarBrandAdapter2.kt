/*
 * Binds each car brand to a row: the logo is loaded from a fixed host joined with the brand's
 * image path, and the brand name fills the text view; the class is open, so convert can be
 * overridden.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.CarBrandEntity

open class CarBrandAdapter2(context: Context, dateList: ArrayList<CarBrandEntity.Brand>,
    layoutId: Int) : CommonAdapter<CarBrandEntity.Brand>(context, dateList, layoutId) {

  override fun convert(holder: BaseViewHolder, item: CarBrandEntity.Brand, position: Int) {
    // The brand's carImage is only a path, so the host prefix is prepended here before loading,
    // with default_image_place passed as the placeholder.
    holder.setImageUrl(R.id.iv_brand_logo, "http://www.truckapp.example/"+item.carImage,
        R.drawable.default_image_place)
    holder.setText(R.id.tv_brand_name, item.name)
  }


}
