/*
 * Binds a dealer's car row with an image taken as a full URL, the car title and a price range
 * text.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.DealerCarsEntity

class DealerCarsAdapter(context:Context, data:ArrayList<DealerCarsEntity>, layoutId:Int):
        CommonAdapter<DealerCarsEntity>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder, item: DealerCarsEntity, position: Int) {
        viewHolder.setImageUrl(R.id.iv_car_image, item.carImage, R.drawable.default_image_place, 10)
        viewHolder.setText(R.id.tv_car_name, item.carTitle)
        val price = item.carPricefw ?: ""
        // Only a range such as "10-15" gets the unit suffix, which gives "10-15万". A null price
        // becomes empty, and any other text is shown unchanged.
        viewHolder.setText(R.id.tv_car_price, if(price.contains("-")) price + "万" else price)
    }
}
