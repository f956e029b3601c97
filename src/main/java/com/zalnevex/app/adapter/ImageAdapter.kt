/*
 * Binds each string in the list, as an image URL, into the row's iv_news_image view, passing
 * default_image_place as the placeholder drawable.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder

class ImageAdapter(context: Context, data: ArrayList<String>, layoutResId: Int) : CommonAdapter<String>(context, data, layoutResId) {

    override fun convert(viewHolder: BaseViewHolder, item: String, position: Int) {
        viewHolder.setImageUrl(R.id.iv_news_image,item, R.drawable.default_image_place)
    }

}
