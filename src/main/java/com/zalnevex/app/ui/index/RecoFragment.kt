/*
 * Displays a vertically scrolling, paged list of cars with pull-to-refresh and load-more, fed by a
 * HomePresenter. A refresh goes through resetPaging and a page request goes through loadMore, and
 * both end in loadCars. loadCars asks the presenter for cars from lastAutoId, and carList results
 * go to the base handleLoadResult. The adapter chain is built the first time onItemsChanged runs
 * and is only notified after that. Tapping a car posts a StartBrotherEvent on RxBus carrying a
 * CarDetailFragment for that car's id.
 */
package com.zalnevex.app.ui.index

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ToastUtil
import com.zalnevex.app.adapter.CarListAdapter2
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarDetailFragment
import kotlinx.android.synthetic.main.fragment_recommend.*

open class RecoFragment : BaseListFragment<HomePresenter, CarListEntity, CarListAdapter2>() {
    companion object {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Nothing else here calls loadCars when the page first appears, so the first load relies
        // on this refresh reaching the listener set in initView.
        pr_layout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }

        })
    }

    override fun onItemsChanged(list: ArrayList<CarListEntity>) {
        // extraData holds the list adapter, so null marks the first batch, and only then is the
        // adapter chain built and attached. Later batches just notify the wrapper, which relies on
        // the adapter reading the same list it was created with.
        if (extraData == null) {
            extraData = CarListAdapter2(mContext, list, R.layout.recycler_item_recommend)
            setupLayoutManager(rv_car_list, LinearLayoutManager.VERTICAL)
            // The list adapter is wrapped in an empty-view adapter with its own empty layout and
            // title, and that adapter is wrapped in the load-more wrapper. The RecyclerView holds
            // the outermost wrapper, which is why later updates notify loadMoreWrapper.
            loadMoreWrapper = wrapWithLoadMore(object : EmptyViewAdapter(context, extraData) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val mTextView = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    mTextView.text = "暂无数据"
                }
            }.apply {
                setEmptyLayout(R.layout.view_loading_data_empty)
            })
            rv_car_list.adapter = loadMoreWrapper

            extraData?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    // getItem can give null here, and then the bundle carries a null car_id
                    // instead of the tap being ignored.
                    val car: CarListEntity? = extraData?.getItem(position)
                    val mBundle = Bundle()
                    mBundle.putString("car_id", car?.id)
                    RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(mBundle)))
                }

            })
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId()= R.layout.fragment_recommend

    override fun resetPaging() {
        super.resetPaging()
        loadCars()
    }

    override fun loadMore() {
        super.loadMore()
        loadCars()
    }

    /** The carType-1 (used truck) list from lastAutoId; UsedFragment adds its filters. */
    protected open fun loadCars() {
        // Subclasses override this to change the request, and both resetPaging and loadMore reach
        // the presenter only through this call.
        viewModel?.loadCarList(0, lastAutoId)
    }

    override fun createViewModel(): HomePresenter {
        return HomePresenter(mContext)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // Both loadingData and errorData stop the refresh indicator, so it ends on success and on
        // failure alike. Errors also show the presenter's message as a toast.
        observe(viewModel?.loadingData, object : DataCallback<Any> {
            override fun onResult(value: Any?) {
                pr_layout.finishRefresh()
            }
        })
        observe(viewModel?.carList, object : DataCallback<List<CarListEntity>> {
            override fun onResult(value: List<CarListEntity>?) {
                handleLoadResult(value)
            }
        })
        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(value: String?) {
                pr_layout.finishRefresh()
                ToastUtil.showToast(context, value)
            }
        })
    }

}
