/*
 * Binds car rows for a list whose header shows a three-column grid of types with a single
 * selection. setData marks the first type as selected and hands the list to the grid. A tap on a
 * different type moves the isSelected flag, refreshes the grid and reports the new type to
 * OnTypeSelectedListener. initHeader has to be called first so the grid adapter finds its
 * RecyclerView when it is created.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.DateUtils
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.TypeListEntity

class CarTypeFilterAdapter(context:Context, data:ArrayList<CarListEntity>, layoutId:Int):CommonAdapter<CarListEntity>(context, data, layoutId) {

    private var recyclerView:RecyclerView? = null
    private var typeAdapter:TypeListAdapter? = null
    /**
     * The currently highlighted type, set by setData and by grid taps; it is compared by
     * typeValue, not by identity.
     */
    private var selectedType:TypeListEntity? = null
    private var listener:OnTypeSelectedListener? = null

    private val types = ArrayList<TypeListEntity>()

    private fun setupTypeAdapter(list:ArrayList<TypeListEntity>) {
        if(typeAdapter == null) {
            typeAdapter = TypeListAdapter(mContext, list, R.layout.recycler_item_select_type)
            val layoutManager = GridLayoutManager(mContext, 3)
            recyclerView?.layoutManager = layoutManager
            recyclerView?.adapter = typeAdapter
            typeAdapter?.setOnItemClickListener(object: OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    val entity: TypeListEntity? = typeAdapter?.getItem(position)
                    // Taps on the type that is already selected are ignored and fire no callback.
                    // Example: with A (typeValue 1) selected, tapping B (typeValue 2) clears A,
                    // marks B, refreshes the grid, stores B and reports it; tapping B again does
                    // nothing.
                    if(selectedType?.typeValue != entity?.typeValue) {
                        selectedType?.isSelected = false
                        entity?.isSelected = true
                        ///更新header adapter的data，从而更新其UI
                        typeAdapter?.notifyDataSetChanged()
                        selectedType = entity
                        listener?.onTypeSelected(entity)
                    }
                }
            })
        } else {
            typeAdapter?.notifyDataSetChanged()
        }
    }

    fun initHeader(headerView:View) {
        recyclerView = headerView.findViewById(R.id.rv_type_list)
    }

    override fun convert(viewHolder: BaseViewHolder, item: CarListEntity, position: Int) {
        val carImage = "http://www.carshop.example/" + item.carImage
        viewHolder.setImageUrl(R.id.iv_car_image, carImage, R.drawable.default_image_place)
        viewHolder.setText(R.id.tv_car_name, item.catTitle)
        viewHolder.setText(R.id.tv_update_date, "更新时间: ${item.updateDate}")
        viewHolder.setText(R.id.tv_car_model, item.cltype)
        viewHolder.setText(R.id.tv_car_brand, item.xungtype)
        viewHolder.setText(R.id.tv_car_price, DateUtils.formatDecimal(item.carPrice) + "万")
    }

    fun setListener(listener:OnTypeSelectedListener) {
        this.listener = listener
    }

    fun setData(list:List<TypeListEntity>?) {
        types.clear()
        // The first entry is flagged on the caller's own object, before it is copied into types,
        // so the grid shows it as selected from the start.
        if(list != null && list.isNotEmpty()) {
            val entity = list[0]
            entity.isSelected = true
            selectedType = entity
        }
        DateUtils.addAllIfNotEmpty(types, list)
        setupTypeAdapter(types)
    }

    interface OnTypeSelectedListener {
        fun onTypeSelected(typeEntity:TypeListEntity?)
    }
}
