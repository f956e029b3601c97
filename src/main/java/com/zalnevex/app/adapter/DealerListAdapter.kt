/*
 * Binds a dealer row with the logo, the company name and a sentence stating how many car models
 * the dealer currently has for sale.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.DealerListEntity

class DealerListAdapter(context:Context, data:ArrayList<DealerListEntity>, layoutId:Int):
        CommonAdapter<DealerListEntity>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder, item: DealerListEntity, position: Int) {
        // The logo loads as an avatar, with the default placeholder drawable passed in.
        viewHolder.setAvatarUrl(R.id.iv_dealer_avatar, item.userLogo, R.drawable.default_image_place)
        viewHolder.setText(R.id.tv_dealer_name, item.companyName)
        viewHolder.setText(R.id.tv_model_amount, "当前有${item.carNumber}款车型正在出售")
    }
}
