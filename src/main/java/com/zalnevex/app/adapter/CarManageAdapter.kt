/*
 * Renders rows of the user's own cars and forwards taps on a row's delete, edit and refresh views
 * to one CarMenuListener supplied by the host through setListener. Until setListener is called the
 * listener is null, so taps on those menu views do nothing.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.list.CommonAdapter
import com.logex.adapter.list.base.BaseViewHolder
import com.zalnevex.app.DateUtils
import com.zalnevex.app.model.CarListEntity

/**
 * 车辆管理车列表
 */
class CarManageAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) : CommonAdapter<CarListEntity>(context, data, layoutId) {

    /**
     * One callback shared by every row; each setListener call replaces it rather than adding
     * another.
     */
    private var listener: CarMenuListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: CarListEntity, position: Int) {

        viewHolder.setImageUrl(R.id.iv_car_image, "http://www.app.example/" + item.carImage, R.drawable.default_image_place, 10)
        viewHolder.setText(R.id.tv_car_name, item.catTitle)
        viewHolder.setText(R.id.tv_car_price, "${DateUtils.formatDecimal(item.carPrice)}万")
        viewHolder.setText(R.id.tv_update_date, "更新时间: ${item.updateDate}")


        // The handlers are attached on every bind, so each lambda captures the item bound here and
        // reports that item.
        viewHolder.setOnClickListener(R.id.tv_menu_delete, View.OnClickListener { listener?.onDelete(item) })
        viewHolder.setOnClickListener(R.id.tv_menu_edit, View.OnClickListener { listener?.onEdit(item) })
        viewHolder.setOnClickListener(R.id.tv_menu_refresh, View.OnClickListener { listener?.onRefresh(item) })
    }

    fun setListener(listener: CarMenuListener) {
        this.listener = listener
    }


    interface CarMenuListener {
        fun onDelete(item: CarListEntity)
        fun onEdit(item: CarListEntity)
        fun onRefresh(item: CarListEntity)
    }
}
