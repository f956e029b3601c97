package com.zalnevex.app.ui.person

import android.os.Bundle
import com.lahuoshenche.app.R
import com.zalnevex.app.adapter.CarManageAdapter
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.ui.cars.CarEditFragment

/**
 * 货车管理: the user's cars of one "car_type"; delete, edit (CarEditFragment) and refresh.
 */
class MyCarsFragment : MyListFragment<CarListEntity, CarManageAdapter>() {

    override val pageTitle = "货车管理"

    override fun listData(presenter: MinePresenter) = presenter.cars

    override fun load(autoId: Int) {
        viewModel?.loadCars(arguments?.getInt("car_type", 1) ?: 1, autoId)
    }

    override fun createAdapter(items: ArrayList<CarListEntity>): CarManageAdapter {
        val adapter = CarManageAdapter(mContext, items, R.layout.recycler_item_car_manage)
        adapter.setListener(object : CarManageAdapter.CarMenuListener {
            override fun onDelete(item: CarListEntity) {
                viewModel?.carAction(item.id, 2)
            }

            override fun onEdit(item: CarListEntity) {
                start(CarEditFragment.newInstance(Bundle().apply {
                    putInt("business_type", 2)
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
        fun newInstance(args: Bundle): MyCarsFragment {
            val fragment = MyCarsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
