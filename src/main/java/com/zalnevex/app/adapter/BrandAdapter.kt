package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.SectionIndexer
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.zalnevex.app.DateUtils
import com.zalnevex.app.model.CarBrandEntity

/**
 * The A-Z brand list of CarBrandFragment: CarBrandAdapter2's rows, plus the header's grid of
 * recommended brands and the letter index the side bar reads. The list sits under one header row
 * (HeaderWrapper), so section positions count that row.
 */
class BrandAdapter(context: Context, private val brands: ArrayList<CarBrandEntity.Brand>,
    layoutId: Int) : CarBrandAdapter2(context, brands, layoutId), SectionIndexer {

  private val recommendBrands = ArrayList<CarBrandEntity.Brand>()
  private var recommendAdapter: CarBrandAdapter2? = null
  private var brandListener: OnBrandClickListener? = null

  fun setHeaderView(headerView: View) {
    val recyclerView = headerView.findViewById<RecyclerView>(R.id.rv_recommend_brand)
    val adapter = CarBrandAdapter2(mContext, recommendBrands, R.layout.recycler_item_recommend_brand)
    recyclerView.layoutManager = GridLayoutManager(mContext, 5)
    recyclerView.adapter = adapter
    adapter.setOnItemClickListener(OnItemClickListener.Listener { _, position ->
      brandListener?.onBrandClick(recommendBrands.getOrNull(position))
    })
    recommendAdapter = adapter
  }

  fun setRecommendBrands(list: List<CarBrandEntity.Brand>?) {
    recommendBrands.clear()
    DateUtils.addAllIfNotEmpty(recommendBrands, list)
    recommendAdapter?.notifyDataSetChanged()
  }

  fun setOnBrandClickListener(listener: OnBrandClickListener) {
    this.brandListener = listener
  }

  override fun getSections(): Array<Any> =
      brands.mapNotNull { it.code?.toUpperCase() }.distinct().toTypedArray()

  override fun getPositionForSection(sectionIndex: Int): Int {
    val section = sections.getOrNull(sectionIndex) ?: return 0
    return brands.indexOfFirst { it.code?.toUpperCase() == section } + 1
  }

  override fun getSectionForPosition(position: Int): Int {
    val code = brands.getOrNull(position - 1)?.code?.toUpperCase()
    return sections.indexOfFirst { it == code }
  }

  interface OnBrandClickListener {
    fun onBrandClick(brand: CarBrandEntity.Brand?)
  }
}
