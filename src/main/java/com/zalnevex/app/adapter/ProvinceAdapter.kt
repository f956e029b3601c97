/*
 * Drives a city picker: each row is a province with its cities in a flow layout, and a header grid
 * shows hot cities. Taps in either place reach the single CitySelectListener as a
 * SelectCityEntity. Call initHeader with the header view before setHotCities, because the grid's
 * layout manager and adapter are attached only on the first setHotCities call.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.BaseAdapter
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.DateUtils
import com.zalnevex.app.model.CityListEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.widget.AutoFlowLayout

class ProvinceAdapter(context: Context, data: ArrayList<CityListEntity.Province>, layoutId: Int)
    : BaseAdapter<CityListEntity.Province>(context, data, layoutId) {

    private var hotCityAdapter: CityListAdapter2? = null
    private var hotCityRecycler: RecyclerView? = null
    /**
     * Labels and values are parallel lists: the label at a position is shown, and the value at the
     * same position is sent on tap.
     */
    private val hotCityLabels = ArrayList<String>()
    private val hotCityValues = ArrayList<String>()
    private var listener: CitySelectListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: CityListEntity.Province, i: Int) {
        viewHolder.setText(R.id.tv_province_name, item.province)

        val flowLayout = viewHolder.getView<AutoFlowLayout>(R.id.fl_city_list)
        val citys = item.citys
        // The flow layout is recycled with the row, so old city views are removed before this
        // province's cities are added.
        flowLayout.clearViews()

        if (citys != null && citys.isNotEmpty()) {
            flowLayout.visibility = View.VISIBLE
            flowLayout.setAdapter(CityListAdapter(mContext, citys, R.layout.list_item_city_grid))
            flowLayout.setOnItemClickListener { pos, view ->
                val cityName = citys[pos]
                // citysValue is indexed at the same position as citys; if citysValue is null, the
                // city value passed is null.
                listener?.onCitySelected(SelectCityEntity(item.citysValue?.get(pos),
                        cityName, item.provinceValue, item.province))
            }
        } else {
            flowLayout.visibility = View.GONE
        }
    }

    fun setListener(listener: CitySelectListener) {
        this.listener = listener
    }

    fun initHeader(headerView: View) {
        hotCityRecycler = headerView.findViewById(R.id.rv_hot_city)
    }

    fun setHotCities(list: List<String>?, list1: List<String>?) {
        hotCityLabels.clear()
        DateUtils.addAllIfNotEmpty(hotCityLabels, list)
        hotCityValues.clear()
        DateUtils.addAllIfNotEmpty(hotCityValues, list1)
        // The same hotCityLabels list is passed every time, so once the adapter holds it,
        // refilling the list and notifying is enough.
        setupHotCityAdapter(hotCityLabels)
    }

    private fun setupHotCityAdapter(labels: ArrayList<String>) {
        var adapter = hotCityAdapter
        // The first call sets up a four-column grid. If hotCityRecycler is still null at this
        // point, the adapter is created but never attached, and later calls only notify.
        if (adapter == null) {
            adapter = CityListAdapter2(mContext, labels, R.layout.recycler_item_hot_city)
            hotCityAdapter = adapter
            // 设置
            val gridLayoutManager = GridLayoutManager(mContext, 4)
            hotCityRecycler?.layoutManager = gridLayoutManager
            hotCityRecycler?.adapter = hotCityAdapter
            hotCityAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    val cityName = hotCityAdapter?.getItem(position)
                    // hotCityValues must be at least as long as the labels, or this lookup throws;
                    // hot cities carry empty province fields.
                    listener?.onCitySelected(SelectCityEntity(hotCityValues[position], cityName, "", ""))
                }
            })
        } else {
            hotCityAdapter?.notifyDataSetChanged()
        }
    }

    interface CitySelectListener {
        fun onCitySelected(city: SelectCityEntity)
    }
}
