/*
 * Pages trailers through BaseListFragment, filtered by trailerType. The first load is driven by
 * the type list. onLazyInitView only requests the types, and their arrival fills the grid, picks
 * the first type and starts the refresh. The header adapter in extraData reports later type taps,
 * and each tap reloads. Item taps open the detail page by posting an RxBus StartBrotherEvent.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.HeaderFooterAdapter
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ToastUtil
import com.zalnevex.app.adapter.CarTypeFilterAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.TypeListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import kotlinx.android.synthetic.main.fragment_recommend.*

/**
 * 挂车集市 (NewFragment's second page): the trailers of the type picked in the header grid.
 */
class CarTrailerFragment : BaseListFragment<CarBrandPresenter, CarListEntity, CarTypeFilterAdapter>() {

    // Null sends no type filter. It becomes null when the header reports no type or when the type
    // list is empty.
    private var trailerType: String? = null

    override fun getLayoutId() = R.layout.fragment_recommend

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        val adapter = CarTypeFilterAdapter(mContext, items, R.layout.recycler_item_trailer_car)
        val header = ToastUtil.inflate(mContext, R.layout.header_car_trailer)
        adapter.initHeader(header)
        adapter.setListener(object : CarTypeFilterAdapter.OnTypeSelectedListener {
            override fun onTypeSelected(typeEntity: TypeListEntity?) {
                // A null entity clears the filter.
                trailerType = typeEntity?.typeValue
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
        rv_car_list.adapter = HeaderFooterAdapter(mContext, loadMoreWrapper).apply { addHeader(header) }
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // No list request is made here. The refresh waits for trailerTypeData, so the first page
        // already carries the first type.
        viewModel?.loadTrailerTypes()
    }

    override fun onItemsChanged(items: ArrayList<CarListEntity>) {
        loadMoreWrapper?.notifyDataSetChanged()
    }

    override fun resetPaging() {
        super.resetPaging()
        // This is the same request as loadMore, sent after super resets the paging state.
        viewModel?.loadCarList(3, 6, null, trailerType, null, lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        viewModel?.loadCarList(3, 6, null, trailerType, null, lastAutoId)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // The grid preselects the first type, so the list starts with that type's trailers.
        observe(viewModel?.trailerTypeData, DataCallback<List<TypeListEntity>> { types ->
            extraData?.setData(types)
            // A null or empty type list leaves trailerType null, so the list loads unfiltered.
            trailerType = types?.firstOrNull()?.typeValue
            pr_layout.autoRefresh()
        })
        observe(viewModel?.carListData, DataCallback<List<CarListEntity>> { handleLoadResult(it) })
        observe(viewModel?.loadingData, DataCallback<Boolean> { pr_layout.finishRefresh() })
        observe(viewModel?.errorData, DataCallback<String> {
            // An error also ends the spinner.
            pr_layout.finishRefresh()
            ToastUtil.show(mContext, it)
        })
    }

    companion object factory {
        fun newInstance(args: Bundle): CarTrailerFragment {
            val fragment = CarTrailerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
