/*
 * Binds saved favourite entries, whose car details sit in a nested carInformationRecord. Taps on
 * the row body and on its swipe delete view go to a CollectMenuListener set through setListener,
 * and both taps are ignored while no listener is set.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.list.CommonAdapter
import com.logex.adapter.list.base.BaseViewHolder
import com.zalnevex.app.DateUtils
import com.zalnevex.app.model.CollectListEntity

/**
 * 我的收藏列表
 */
class CollectManageAdapter(context: Context, data: ArrayList<CollectListEntity>, layoutId: Int) : CommonAdapter<CollectListEntity>(context, data, layoutId) {

    private var listener: CollectMenuListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: CollectListEntity, position: Int) {

        viewHolder.setText(R.id.tv_create_date, item.createDate)

        // The nested record may be null; the safe calls then pass null on to the image path, the
        // name and the price formatter instead of throwing here.
        val record = item.carInformationRecord
        viewHolder.setImageUrl(R.id.iv_car_image, "http://www.app.example/${record?.carImage}", R.drawable.default_image_place, 10)
        viewHolder.setText(R.id.tv_car_name, record?.catTitle)
        viewHolder.setText(R.id.tv_car_price, "${DateUtils.formatDecimal(record?.carPrice)}万")


        // Both handlers pass the outer entry, not the nested record, to the listener.
        viewHolder.setOnClickListener(R.id.ll_swipe_main, View.OnClickListener { listener?.onItemClick(item) })
        viewHolder.setOnClickListener(R.id.tv_swipe_delete, View.OnClickListener { listener?.onDelete(item) })
    }

    fun setListener(listener: CollectMenuListener) {
        this.listener = listener
    }

    interface CollectMenuListener {
        fun onItemClick(item: CollectListEntity)
        fun onDelete(item: CollectListEntity)
    }
}
