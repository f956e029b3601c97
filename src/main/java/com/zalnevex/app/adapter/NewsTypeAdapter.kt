/*
 * Binds news category chips: an icon, a name and a selected state taken from the item, so the
 * chosen category is highlighted whenever the list is rebound after a change.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.BaseAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.NewsTypeEntity

class NewsTypeAdapter(context: Context, data: ArrayList<NewsTypeEntity>, layoutId: Int)
    : BaseAdapter<NewsTypeEntity>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder, item: NewsTypeEntity, i: Int) {
        // tpyeImg is used as given, without the host prefix the other adapters add.
        viewHolder.setImageUrl(R.id.iv_news_type, item.tpyeImg, R.drawable.default_image_place)
        viewHolder.setText(R.id.tv_news_type, item.tpyeName)
        viewHolder.setSelected(R.id.tv_news_type, item.isSelected)
    }
}
