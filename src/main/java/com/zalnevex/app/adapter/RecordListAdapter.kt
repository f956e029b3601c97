/*
 * Binds browsing history entries, showing the creation date and the nested record's image and
 * title. Row taps and swipe delete taps go to a RecordMenuListener set through setListener. Apart
 * from showing no price, it binds the same way as the favourites adapter.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.list.CommonAdapter
import com.logex.adapter.list.base.BaseViewHolder
import com.zalnevex.app.model.RecordListEntity

/**
 * 我的浏览列表
 */
class RecordListAdapter(context: Context, data: ArrayList<RecordListEntity>, layoutId: Int) : CommonAdapter<RecordListEntity>(context, data, layoutId) {

    private var listener: RecordMenuListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: RecordListEntity, position: Int) {

        viewHolder.setText(R.id.tv_create_date, item.createDate)

        // The record may be null; the safe calls keep a missing record from throwing while the row
        // is bound.
        val record = item.carInformationRecord
        viewHolder.setImageUrl(R.id.iv_car_image, "http://www.app.example/${record?.carImage}", R.drawable.default_image_place, 10)
        viewHolder.setText(R.id.tv_car_name, record?.catTitle)


        // The callbacks receive the outer entry, and they are ignored while no listener is set.
        viewHolder.setOnClickListener(R.id.ll_swipe_main, View.OnClickListener { listener?.onItemClick(item) })
        viewHolder.setOnClickListener(R.id.tv_swipe_delete, View.OnClickListener { listener?.onDelete(item) })
    }

    fun setListener(listener: RecordMenuListener) {
        this.listener = listener
    }

    interface RecordMenuListener {

        fun onItemClick(item: RecordListEntity)

        fun onDelete(item: RecordListEntity)
    }
}
