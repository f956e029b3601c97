/*
 * Lets the user pick a city and returns it to whichever page started this one for a result. After
 * the enter animation, loadCities fills the province list and the hot cities of the
 * ProvinceAdapter behind a header. Typing filters the same province data locally, without a
 * request, into a results list shown over it. Both the province adapter and the results list end
 * in finishWith, which sets the fragment result and pops.
 */
package com.zalnevex.app.ui.cars

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.HeaderFooterAdapter
import com.logex.utils.ToastUtil
import com.zalnevex.app.DateUtils
import com.zalnevex.app.adapter.ProvinceAdapter
import com.zalnevex.app.adapter.SelectCityAdapter
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.CityListEntity
import com.zalnevex.app.model.SelectCityEntity
import kotlinx.android.synthetic.main.fragment_select_city.*

/**
 * City picker: hot cities, then each province with its cities; typing a name lists the matching
 * cities. The picked city goes back to the starter as "select_city".
 */
class SelectCityFragment : MVVMFragment<CarBrandPresenter>() {

    // Filled only from getCityData. search reads this list, so a search before the load finds
    // nothing.
    private val provinces = ArrayList<CityListEntity.Province>()
    private val results = ArrayList<SelectCityEntity>()
    private var provinceAdapter: ProvinceAdapter? = null

    override fun getLayoutId() = R.layout.fragment_select_city

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        val header = ToastUtil.inflate(mContext, R.layout.header_select_city)
        val adapter = ProvinceAdapter(mContext, provinces, R.layout.recycler_item_province)
        adapter.initHeader(header)
        adapter.setListener(object : ProvinceAdapter.CitySelectListener {
            override fun onCitySelected(city: SelectCityEntity) = finishWith(city)
        })
        provinceAdapter = adapter
        rv_city_list.layoutManager = LinearLayoutManager(mContext)
        rv_city_list.adapter = HeaderFooterAdapter(mContext, adapter).apply { addHeader(header) }

        val resultAdapter = SelectCityAdapter(mContext, results, R.layout.recycler_item_select_city)
        resultAdapter.setOnItemClickListener(OnItemClickListener.Listener { _, pos -> finishWith(results[pos]) })
        rv_search_result.layoutManager = LinearLayoutManager(mContext)
        rv_search_result.adapter = resultAdapter
        et_search_city.addTextChangedListener(object : TextWatcher {
            // Runs on every edit and trims the text, so spaces alone count as empty.
            override fun afterTextChanged(s: Editable?) = search(s.toString().trim())

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        viewModel?.loadCities()
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.getCityData(), DataCallback<CityListEntity> { data ->
            provinces.clear()
            DateUtils.addAllIfNotEmpty(provinces, data?.provinces)
            provinceAdapter?.setHotCities(data?.hotCitys, data?.hotCitysValue)
            // The header adapter is notified so the hot-city header and the provinces redraw
            // together.
            rv_city_list.adapter?.notifyDataSetChanged()
        })
        observe(viewModel?.errorData, DataCallback<String> { ToastUtil.show(mContext, it) })
    }

    /** Lists the cities whose name holds the text; an empty text shows the provinces again. */
    private fun search(text: String) {
        results.clear()
        // A plain substring match over each province in turn, so results come out in province
        // order.
        if (text.isNotEmpty()) for (p in provinces) {
            p.citys?.forEachIndexed { i, name ->
                if (name.contains(text)) results.add(SelectCityEntity(p.citysValue?.getOrNull(i), name, p.provinceValue, p.province))
            }
        }
        rv_search_result.adapter?.notifyDataSetChanged()
        DateUtils.setVisible(rv_search_result, text.isNotEmpty())
    }

    private fun finishWith(city: SelectCityEntity) {
        // The result is set before pop so the starter receives it when this page closes.
        // CarEditFragment and CarProductFragment read it under "select_city".
        setFragmentResult(Activity.RESULT_OK, Bundle().apply { putParcelable("select_city", city) })
        pop()
    }
}
