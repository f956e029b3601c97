/*
 * Shows the user's cars of the "car_type" argument in the shared paged list of MyListFragment,
 * which calls load with its paging id. Row menus either open CarEditFragment or send carAction for
 * the car's id. A "refresh_car_list" string on RxBus restarts paging. The subscription is made in
 * subscribeEvents and lasts until onDestroyView unregisters it.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import com.lahuoshenche.app.R
import com.zalnevex.app.adapter.CarManageAdapter
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.RxSubscriber
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.ui.cars.CarEditFragment

/**
 * 货车管理: the user's cars of one "car_type"; delete, edit (CarEditFragment) and refresh. It
 * reloads when CarEditFragment posts "refresh_car_list".
 */
class MyCarsFragment : MyListFragment<CarListEntity, CarManageAdapter>() {

    override val pageTitle = "货车管理"

    override fun listData(presenter: MinePresenter) = presenter.cars

    override fun load(autoId: Int) {
        // The argument is read again on every load, so a missing bundle or key falls back to type
        // 1. autoId is the lastAutoId that MyListFragment passes from resetPaging or loadMore.
        viewModel?.loadCars(arguments?.getInt("car_type", 1) ?: 1, autoId)
    }

    override fun subscribeEvents() {
        RxBus.getInstance().bind(this, RxBus.getInstance().toObservable(String::class.java)
                .subscribeWith(object : RxSubscriber<String>() {
                    override fun onNext(t: String) {
                        // Any other string on the bus is ignored.
                        if (t == "refresh_car_list") resetPaging()
                    }
                }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the registration that bind tied to this fragment in subscribeEvents.
        RxBus.getInstance().unregister(this)
    }

    override fun createAdapter(items: ArrayList<CarListEntity>): CarManageAdapter {
        val adapter = CarManageAdapter(mContext, items, R.layout.recycler_item_car_manage)
        adapter.setListener(object : CarManageAdapter.CarMenuListener {
            override fun onDelete(item: CarListEntity) {
                // Code 2 is sent for delete and 1 for refresh. MyListFragment's actionDone
                // observer shows the resulting message and reloads the list.
                viewModel?.carAction(item.id, 2)
            }

            override fun onEdit(item: CarListEntity) {
                start(CarEditFragment.newInstance(Bundle().apply {
                    putInt("business_type", 1)
                    putString("car_id", item.id)
                }))
            }

            override fun onRefresh(item: CarListEntity) {
                viewModel?.carAction(item.id, 1)
            }
        })
        return adapter
    }

    companion object {
        /**
         * Callers put "car_type" into args; without it every load uses type 1.
         */
        fun newInstance(args: Bundle): MyCarsFragment {
            val fragment = MyCarsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
