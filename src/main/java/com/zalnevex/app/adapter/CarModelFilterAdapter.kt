/*
 * Extends the video list adapter with a header grid of car models. initHeader finds the header's
 * RecyclerView, setData refills a shared model list, and a tap in the grid is passed to the
 * registered OnCarModelSelectedListener. initHeader must run before the first setData, because the
 * grid adapter is attached to the RecyclerView only when it is created.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.zalnevex.app.DateUtils
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.VideoListEntity

class CarModelFilterAdapter(context:Context, data:ArrayList<VideoListEntity>, layoutId:Int):
        VideoListAdapter2(context, data, layoutId) {
    private var recyclerView: RecyclerView? = null
    private var carModelAdapter:CarModelAdapter? = null
    private var listener2: OnCarModelSelectedListener? = null

    /**
     * The grid adapter holds this same list instance, so refilling it and notifying is enough to
     * update the grid.
     */
    private val carModels = ArrayList<CarTypeEntity.CarModel>()
    private fun setupCarModelAdapter(list: ArrayList<CarTypeEntity.CarModel>) {
        if(carModelAdapter == null) {
            carModelAdapter = CarModelAdapter(mContext, list, R.layout.recycler_item_car_model)
            val layoutManager = GridLayoutManager(mContext, 4)
            recyclerView?.layoutManager = layoutManager
            recyclerView?.adapter = carModelAdapter
            carModelAdapter?.setOnItemClickListener(object: OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    val model = carModelAdapter?.getItem(position)
                    listener2?.onCarModelSelected(model)
                }
            })
        } else {
            // Later calls reuse the existing adapter, which already points at carModels, so only a
            // refresh is needed.
            carModelAdapter?.notifyDataSetChanged()
        }
    }

    fun initHeader(headerView:View) {
        recyclerView = headerView.findViewById(R.id.rv_car_model)
    }

    fun setListener(listener: OnCarModelSelectedListener) {
        this.listener2 = listener
    }

    fun setData(list: List<CarTypeEntity.CarModel>?) {
        carModels.clear()
        DateUtils.addAllIfNotEmpty(carModels, list)
        setupCarModelAdapter(carModels)
    }

    interface OnCarModelSelectedListener {
        fun onCarModelSelected(model:CarTypeEntity.CarModel?)
    }
}
