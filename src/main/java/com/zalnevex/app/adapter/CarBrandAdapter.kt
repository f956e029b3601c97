/*
 * Binds car brand rows: each brand's logo is loaded from the fixed host joined with its image
 * path, and the brand name fills the label beside it.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.BaseAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.CarTypeEntity

class CarBrandAdapter(context: Context, data: ArrayList<CarTypeEntity.CarBrand>, layoutId: Int)
    : BaseAdapter<CarTypeEntity.CarBrand>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder, item: CarTypeEntity.CarBrand, i: Int) {
        // String concatenation turns a null carImage into the text "null" at the end of the URL.
        viewHolder.setImageUrl(R.id.iv_brand_logo, "http://www.cargohub.example/" + item.carImage, -1)
        viewHolder.setText(R.id.tv_brand_name, item.name)
    }
}
