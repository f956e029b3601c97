/*
 * Renders each car model as one text cell holding its name; it has no click handling of its own,
 * and CarModelHeader attaches the item click listener when it builds its grid.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.CarTypeEntity

class CarModelAdapter(context: Context, dataList: java.util.ArrayList<CarTypeEntity.CarModel>,
        layoutId: Int) : CommonAdapter<CarTypeEntity.CarModel>(context, dataList, layoutId) {


  override fun convert(holder: BaseViewHolder, item: CarTypeEntity.CarModel, position: Int) {
    holder.setText(R.id.tv_model_name, item.name)
  }


}
