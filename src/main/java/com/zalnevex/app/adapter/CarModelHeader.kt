/*
 * Keeps the car model grid inside a list header in step with a model list and reports taps on it.
 * bindHeaderView must run before the first setModels, because that first call creates the grid
 * adapter over the shared models list and attaches it with a four-column layout to the found
 * RecyclerView. Later calls only refill models and notify the same adapter.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.zalnevex.app.DateUtils
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CarTypeEntity

/**
 * header里面使用的汽车类型adapter
 */

class CarModelHeader(context: Context, dataList: ArrayList<CarListEntity>,
    layoutId: Int) : BaseCarListAdapter(context, dataList, layoutId) {

  private val models = ArrayList<CarTypeEntity.CarModel>()
  private var gridAdapter: CarModelAdapter? = null
  private var recyclerView: RecyclerView? = null
  private var listener: OnCarModelSelectListener? = null

  fun setModels(list: List<CarTypeEntity.CarModel>) {
    models.clear()
    // The list is rebuilt from scratch on each call, so an empty input leaves the grid empty after
    // the refresh.
    DateUtils.addAllIfNotEmpty(models, list)
    updateAdapter(models)
  }

  fun bindHeaderView(headerView: View) {
    recyclerView = headerView.findViewById<RecyclerView>(R.id.rv_car_model)
  }

  private fun updateAdapter(list: ArrayList<CarTypeEntity.CarModel>) {
    if (gridAdapter == null) {
      gridAdapter = CarModelAdapter(mContext, list, R.layout.recycler_item_car_model)
      val manager = GridLayoutManager(mContext, 4)
      recyclerView?.layoutManager = manager
      recyclerView?.adapter = gridAdapter
      gridAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
        override fun onItemClick(view: View?, position: Int) {
          val item = gridAdapter?.getItem(position)
          // A tap is dropped if setListener has not been called yet; otherwise the model at the
          // tapped position is passed on.
          listener?.onModelSelected(item)
        }

      })
    } else {
      gridAdapter?.notifyDataSetChanged()
    }
  }


  interface OnCarModelSelectListener {

    fun onModelSelected(model: CarTypeEntity.CarModel?)
  }

  fun setListener(listener: OnCarModelSelectListener) {
    this.listener = listener
  }
}
