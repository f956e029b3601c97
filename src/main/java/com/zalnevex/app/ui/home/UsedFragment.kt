/*
 * The chosen filters live in two places. The fields keyword, city, brand, model, price and age are
 * sent by loadCars with each list request, and the SelectParamEntity chips in params are keyed by
 * type 1 to 5. select keeps both in step, then hides the filter panel and calls RecoFragment's
 * reload. The panels take their rows from a second CarBrandPresenter that lives from initView to
 * onDestroyView, while the city comes back from SelectCityFragment through onFragmentResult.
 */
package com.zalnevex.app.ui.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.adapter.CarBrandAdapter
import com.zalnevex.app.adapter.CarModelAdapter
import com.zalnevex.app.adapter.CarPriceAdapter
import com.zalnevex.app.adapter.CarYearAdapter
import com.zalnevex.app.adapter.SearchTitleAdapter
import com.zalnevex.app.adapter.SelectParamAdapter
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.model.SelectParamEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarBrandPresenter
import com.zalnevex.app.ui.cars.SelectCityFragment
import com.zalnevex.app.ui.index.RecoFragment
import kotlinx.android.synthetic.main.fragment_used.*

/**
 * The 二手车 tab: RecoFragment's used-truck list with keyword search (and its history), city,
 * brand, model, price and car-age filters. Each chosen filter shows as a removable chip.
 */
class UsedFragment : RecoFragment() {

    private var keyword: String? = null
    private var city: String? = null
    private var brand: CarTypeEntity.CarBrand? = null
    private var model: CarTypeEntity.CarModel? = null
    private var price: CarTypeEntity.CarParams? = null
    private var age: CarTypeEntity.CarParams? = null
    // Holds at most one chip per type, kept in type order.
    private val params = ArrayList<SelectParamEntity>()
    // The last copy read from UserPrefs; the history layout's click positions index into it.
    private val history = ArrayList<String>()
    private var paramAdapter: SelectParamAdapter? = null
    // Loads the brands, models, prices and ages the filter panels offer.
    private var carTypePresenter: CarBrandPresenter? = null

    override fun getLayoutId() = R.layout.fragment_used

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        carTypePresenter = CarBrandPresenter(mContext)
        // Any editor action, not only the search key, runs a search and consumes the event.
        et_search_keyword.setOnEditorActionListener { _, _, _ -> search(); true }
        // Gaining focus shows the history; losing it, as search's clearFocus does, hides it.
        et_search_keyword.setOnFocusChangeListener { _, focused -> showHistory(focused) }
        tv_search.setOnClickListener { search() }
        tv_clear_history.setOnClickListener {
            UserPrefs.sharedInstance.clearSearchHistory()
            showHistory(false)
        }
        fl_search_history.setOnItemClickListener { pos, _ ->
            et_search_keyword.setText(history[pos])
            search()
        }
        tv_filter_city.setOnClickListener {
            // The pick comes back in onFragmentResult under REQUEST_CITY.
            RxBus.getInstance().post(StartBrotherEvent(SelectCityFragment(), requestCode = REQUEST_CITY))
        }
        tv_filter_brand.setOnClickListener { showBrands() }
        tv_filter_price.setOnClickListener { showParams(true) }
        tv_filter_age.setOnClickListener { showParams(false) }
        dl_filter_cancel.setOnClickListener { ll_filter_panel.visibility = View.GONE }
        rv_filter_list.layoutManager = LinearLayoutManager(mContext)
        rv_select_param.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        paramAdapter = SelectParamAdapter(mContext, params, R.layout.recycler_item_select_param)
        paramAdapter?.setListener(object : SelectParamAdapter.OnParamDeleteListener {
            override fun onDelete(entity: SelectParamEntity) {
                select(entity.type, null)
            }
        })
        rv_select_param.adapter = paramAdapter
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Requested up front so the panels can open at once; types() asks again if the answer has
        // not arrived yet.
        carTypePresenter?.loadCarTypes()
    }

    override fun loadCars() {
        // Each unset filter goes as null, and price and age each send their own min and max.
        viewModel?.loadCarList(0, lastAutoId, 10, keyword, city, brand?.id, model?.id,
                price?.min, price?.max, age?.min, age?.max)
    }

    private fun search() {
        val text = et_search_keyword.text.toString().trim()
        // Blank input clears the keyword: for example "  " trims to "" and becomes null.
        keyword = if (text.isEmpty()) null else text
        UserPrefs.sharedInstance.addSearchHistory(keyword)
        ll_search_history.visibility = View.GONE
        et_search_keyword.clearFocus()
        reload()
    }

    private fun showHistory(show: Boolean) {
        history.clear()
        UserPrefs.sharedInstance.getSearchHistory()?.let { history.addAll(it) }
        fl_search_history.clearViews()
        fl_search_history.setAdapter(SearchTitleAdapter(mContext, history, R.layout.list_item_search_title))
        // The history is shown only while the field has focus and at least one entry is saved.
        ll_search_history.visibility = if (show && history.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /** The car types, or null (asking for them again) while they have not arrived. */
    private fun types(): CarTypeEntity? {
        val types = carTypePresenter?.getCarTypeData()?.value
        // Nothing waits on this reload, so the filter has to be tapped again once the types
        // arrive.
        if (types == null) carTypePresenter?.loadCarTypes()
        return types
    }

    private fun showPanel(adapter: RecyclerView.Adapter<*>) {
        rv_filter_list.adapter = adapter
        ll_filter_panel.visibility = View.VISIBLE
        ll_search_history.visibility = View.GONE
    }

    private fun showBrands() {
        // Returns early, opening no panel, while the types are missing. The copy keeps click
        // positions tied to the rows the adapter got.
        val brands = ArrayList(types()?.v2 ?: return)
        val adapter = CarBrandAdapter(mContext, brands, R.layout.recycler_item_car_brand)
        adapter.setOnItemClickListener(OnItemClickListener.Listener { _, pos ->
            brand = brands[pos]
            model = null
            // A new brand voids the old model, so the model chip is dropped here without a reload
            // of its own; select then swaps the brand chip and reloads once.
            params.removeAll { it.type == 3 }
            select(2, brand?.name)
            // select has just hidden the panel, and this reopens it with the model list.
            showModels()
        })
        showPanel(adapter)
    }

    private fun showModels() {
        val models = ArrayList(types()?.v1 ?: return)
        val adapter = CarModelAdapter(mContext, models, R.layout.recycler_item_car_model)
        adapter.setOnItemClickListener(OnItemClickListener.Listener { _, pos ->
            model = models[pos]
            select(3, model?.name)
        })
        showPanel(adapter)
    }

    private fun showParams(isPrice: Boolean) {
        val types = types() ?: return
        // v3 gives the price rows and v4 the age rows; a missing list opens an empty panel.
        val list = ArrayList((if (isPrice) types.v3 else types.v4) ?: emptyList())
        val listener = OnItemClickListener.Listener { _, pos ->
            if (isPrice) price = list[pos] else age = list[pos]
            // The field is set before select, so the reload already sees it; chip type 4 is price
            // and 5 is age.
            select(if (isPrice) 4 else 5, list[pos].name)
        }
        if (isPrice) showPanel(CarPriceAdapter(mContext, list, R.layout.recycler_item_car_price).apply { setOnItemClickListener(listener) })
        else showPanel(CarYearAdapter(mContext, list, R.layout.recycler_item_car_year).apply { setOnItemClickListener(listener) })
    }

    /** Sets (name given) or clears (null) filter type 1 city, 2 brand, 3 model, 4 price, 5 age, then reloads. */
    private fun select(type: Int, name: String?) {
        // Removing first keeps one chip per type: for example, picking a second price replaces the
        // first.
        params.removeAll { it.type == type }
        // Setting only adds the chip, so callers store the field first; clearing resets only the
        // field of the given type.
        if (name != null) params.add(SelectParamEntity(name, type)) else when (type) {
            1 -> city = null
            2 -> brand = null
            3 -> model = null
            4 -> price = null
            else -> age = null
        }
        // For example, [price 4, brand 2] becomes [brand 2, price 4].
        params.sortBy { it.type }
        paramAdapter?.notifyDataSetChanged()
        rv_select_param.visibility = if (params.isEmpty()) View.GONE else View.VISIBLE
        ll_filter_panel.visibility = View.GONE
        reload()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        val picked = data?.getParcelable<SelectCityEntity>("select_city")
        // Other request codes and a missing city change nothing.
        if (requestCode == REQUEST_CITY && picked != null) {
            city = picked.cityName
            select(1, picked.cityName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // initView makes a new presenter when the view is rebuilt.
        carTypePresenter?.onDestroy()
    }

    companion object {
        private const val REQUEST_CITY = 11

        fun newInstance(): UsedFragment {
            val fragment = UsedFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
