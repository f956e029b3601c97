/*
 * Draws one vehicle type per row: its image comes from a fixed host plus the type's image path,
 * and the selected flag both highlights the name and shows the divider view.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.TypeListEntity

class TypeListAdapter(context: Context, dataList: ArrayList<TypeListEntity>,
    layoutId: Int) : CommonAdapter<TypeListEntity>(context, dataList, layoutId) {

  override fun convert(holder: BaseViewHolder, item: TypeListEntity, position: Int) {
    // isSelected drives both the name's selected state and the divider's visibility, so a refresh
    // after changing it updates both.
    holder.setSelected(R.id.tv_type_name, item.isSelected)
    holder.setImageUrl(R.id.iv_type_image, "http://www.truckapp.example/"+item.typeimg,
        R.drawable.default_image_place)
    holder.setText(R.id.tv_type_name, item.type)
    holder.setVisible(R.id.dl_line, item.isSelected)
  }


}
