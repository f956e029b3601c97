/*
 * Shows each price option as a single text row with its name; it takes the same CarParams item
 * type as CarYearAdapter and differs only in the text view it fills.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.CarTypeEntity

/**
 * 汽车价格适配器
 */

class CarPriceAdapter(context: Context, dataList: ArrayList<CarTypeEntity.CarParams>,
    layoutId: Int) : CommonAdapter<CarTypeEntity.CarParams>(context, dataList, layoutId) {

  override fun convert(holder: BaseViewHolder, item: CarTypeEntity.CarParams, position: Int) {
    holder.setText(R.id.tv_car_price, item.name)
  }


}
