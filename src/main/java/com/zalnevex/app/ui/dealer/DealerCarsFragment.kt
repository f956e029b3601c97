/*
 * The arguments carry dealer_id and car_type. On the first visit the fragment asks
 * CarBrandPresenter for that dealer's cars, and the observer copies each result into the list the
 * grid adapter reads. Taps do not start the detail page here; they post a StartBrotherEvent on
 * RxBus, and errors show as toasts.
 */
package com.zalnevex.app.ui.dealer

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.utils.ToastUtil
import com.zalnevex.app.adapter.DealerCarsAdapter
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.DealerCarsEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarBrandPresenter
import com.zalnevex.app.ui.cars.CarDetailFragment
import kotlinx.android.synthetic.main.fragment_dealer_cars.*

/**
 * DealerPagerAdapter's car tabs: the dealer's trucks on sale ("car_type" 0) or in stock (1).
 */
class DealerCarsFragment : MVVMFragment<CarBrandPresenter>() {

    // Owned here and shared by reference with DealerCarsAdapter, so it is changed in place and
    // each change is followed by a notify.
    private val cars = ArrayList<DealerCarsEntity>()

    override fun getLayoutId() = R.layout.fragment_dealer_cars

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        val adapter = DealerCarsAdapter(mContext, cars, R.layout.recycler_item_dealer_cars)
        adapter.setOnItemClickListener(OnItemClickListener.Listener { _, pos ->
            RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(Bundle().apply {
                putString("car_id", cars[pos].id)
            })))
        })
        rv_car_list.layoutManager = GridLayoutManager(mContext, 2)
        rv_car_list.adapter = adapter
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Runs when the tab first becomes visible, not at creation. Missing arguments fall back to
        // car_type 0 (on sale) and a null dealer id.
        viewModel?.loadDealerCars(arguments?.getString("dealer_id"), arguments?.getInt("car_type") ?: 0)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.dealerCarsData, DataCallback<List<DealerCarsEntity>> {
            cars.clear()
            // A null result empties the grid instead of keeping the old cars.
            if (it != null) cars.addAll(it)
            rv_car_list.adapter?.notifyDataSetChanged()
        })
        observe(viewModel?.errorData, DataCallback<String> { ToastUtil.show(mContext, it) })
    }

    companion object {
        fun newInstance(args: Bundle): DealerCarsFragment {
            val fragment = DealerCarsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
