/*
 * Pages the official trucks through BaseListFragment, using modelId and city as filters on every
 * page request. The header and the list share one adapter, kept in extraData, which receives the
 * model grid when car types arrive. Any change of filter calls reload. The detail and city pages
 * are opened by posting an RxBus StartBrotherEvent rather than started from here, and the city
 * result is matched by REQUEST_CITY in onFragmentResult.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.HeaderFooterAdapter
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ToastUtil
import com.zalnevex.app.adapter.CarModelHeader
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import kotlinx.android.synthetic.main.fragment_car_product.*

/**
 * 官网自营 (NewFragment's third page): the official trucks, filtered by the model picked in the
 * header grid and by a city. The city comes back from SelectCityFragment through NewFragment.
 */
class CarProductFragment : BaseListFragment<CarBrandPresenter, CarListEntity, CarModelHeader>() {

    // Null means no model filter; the header toggles it.
    private var modelId: String? = null
    // The filter uses the city name, not the city id.
    private var city: String? = null

    override fun getLayoutId() = R.layout.fragment_car_product

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        val adapter = CarModelHeader(mContext, items, R.layout.recycler_item_car_list)
        val header = ToastUtil.inflate(mContext, R.layout.header_car_model)
        adapter.bindHeaderView(header)
        // Picking the model again shows all models.
        adapter.setListener(object : CarModelHeader.OnCarModelSelectListener {
            override fun onModelSelected(model: CarTypeEntity.CarModel?) {
                // With modelId "5", picking "5" again clears it, while picking "8" switches the
                // filter to "8".
                modelId = if (modelId == model?.id) null else model?.id
                reload()
            }
        })
        // The header is position 0 of the wrapped list.
        adapter.setOnItemClickListener(OnItemClickListener.Listener { _, pos ->
            RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(Bundle().apply {
                putString("car_id", items[pos - 1].id)
            })))
        })
        extraData = adapter
        setupLayoutManager(rv_car_list, LinearLayoutManager.VERTICAL)
        loadMoreWrapper = wrapWithLoadMore(adapter)
        // The header adapter wraps the load-more wrapper, which is why item click positions arrive
        // shifted by one.
        rv_car_list.adapter = HeaderFooterAdapter(mContext, loadMoreWrapper).apply { addHeader(header) }
        tv_select_city.setOnClickListener {
            RxBus.getInstance().post(StartBrotherEvent(SelectCityFragment(), requestCode = REQUEST_CITY))
        }
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Pull-to-refresh restarts paging with the current filters.
                resetPaging()
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        viewModel?.loadCarTypes()
        // Car types and the first page are requested together, so the list does not wait for the
        // header.
        pr_layout.autoRefresh()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        val picked = data?.getParcelable<SelectCityEntity>("select_city")
        if (requestCode == REQUEST_CITY && picked != null) {
            city = picked.cityName
            tv_select_city.text = picked.cityName
            reload()
        }
    }

    override fun onItemsChanged(items: ArrayList<CarListEntity>) {
        // The wrapper is notified so its load-more footer is redrawn along with the items.
        loadMoreWrapper?.notifyDataSetChanged()
    }

    override fun resetPaging() {
        super.resetPaging()
        // This is the same request as loadMore; the only difference is what super does to the
        // paging state first.
        viewModel?.loadCarList(4, null, modelId, null, city, lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        viewModel?.loadCarList(4, null, modelId, null, city, lastAutoId)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // A null result gives the header an empty model grid.
        observe(viewModel?.getCarTypeData(), DataCallback<CarTypeEntity> { extraData?.setModels(it?.v1 ?: emptyList()) })
        observe(viewModel?.carListData, DataCallback<List<CarListEntity>> { handleLoadResult(it) })
        // Any loading update ends the pull-refresh spinner.
        observe(viewModel?.loadingData, DataCallback<Boolean> { pr_layout.finishRefresh() })
        observe(viewModel?.errorData, DataCallback<String> {
            // An error also ends the spinner, so it never keeps spinning after a failed load.
            pr_layout.finishRefresh()
            ToastUtil.show(mContext, it)
        })
    }

    companion object factory {
        private const val REQUEST_CITY = 12

        fun newInstance(args: Bundle): CarProductFragment {
            val fragment = CarProductFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
