/*
 * A standalone paged list of new trucks built on BaseListFragment, with no filter and no header.
 * The refresh starts after the enter animation. Refresh and load-more send the same loadCarList
 * request, and the results go through handleLoadResult.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ToastUtil
import com.zalnevex.app.adapter.BaseCarListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.model.CarListEntity
import kotlinx.android.synthetic.main.fragment_new_cars.*

/**
 * The new-truck page (the Mine menu item whose url holds "appnewcatspage"): a paged list of new
 * trucks; a truck opens its detail.
 */
class NewCarsFragment : BaseListFragment<CarBrandPresenter, CarListEntity, BaseCarListAdapter>() {

    override fun getLayoutId() = R.layout.fragment_new_cars

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        val adapter = BaseCarListAdapter(mContext, items, R.layout.recycler_item_car_list)
        adapter.setOnItemClickListener(OnItemClickListener.Listener { _, pos ->
            start(CarDetailFragment.newInstance(Bundle().apply { putString("car_id", items[pos].id) }))
        })
        setupLayoutManager(rv_car_list, LinearLayoutManager.VERTICAL)
        loadMoreWrapper = wrapWithLoadMore(adapter)
        // The load-more wrapper is the whole adapter.
        rv_car_list.adapter = loadMoreWrapper
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load waits for the enter animation to end.
        pr_layout.autoRefresh()
    }

    override fun onItemsChanged(items: ArrayList<CarListEntity>) {
        // The wrapper is notified so its footer stays in step with the items.
        loadMoreWrapper?.notifyDataSetChanged()
    }

    override fun resetPaging() {
        super.resetPaging()
        // Only the first argument is set; every filter is null.
        viewModel?.loadCarList(2, null, null, null, null, lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        viewModel?.loadCarList(2, null, null, null, null, lastAutoId)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.carListData, DataCallback<List<CarListEntity>> { handleLoadResult(it) })
        observe(viewModel?.loadingData, DataCallback<Boolean> { pr_layout.finishRefresh() })
        observe(viewModel?.errorData, DataCallback<String> {
            // An error also ends the spinner.
            pr_layout.finishRefresh()
            ToastUtil.show(mContext, it)
        })
    }
}
