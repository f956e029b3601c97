/*
 * Shows each year option as a single text row with its name; it has no click handling, so picking
 * a year is wired by whoever hosts this adapter.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.CarTypeEntity

/**
 * 汽车年份适配器
 */

class CarYearAdapter(context: Context, dataList: ArrayList<CarTypeEntity.CarParams>,
    layoutId: Int) : CommonAdapter<CarTypeEntity.CarParams>(context, dataList, layoutId) {

  override fun convert(holder: BaseViewHolder, item: CarTypeEntity.CarParams, position: Int) {
    holder.setText(R.id.tv_car_year, item.name)
  }


}
