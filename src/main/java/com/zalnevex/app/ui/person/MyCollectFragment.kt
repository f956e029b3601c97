/*
 * Lists the user's collected cars in the shared paged list. Both a tap and delete use the id of
 * the row's nested carInformationRecord: a tap opens CarDetailFragment and delete passes the id to
 * uncollect.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import com.lahuoshenche.app.R
import com.zalnevex.app.adapter.CollectManageAdapter
import com.zalnevex.app.model.CollectListEntity
import com.zalnevex.app.ui.cars.CarDetailFragment

/**
 * 收藏管理: the collected cars; a tap opens the car, delete uncollects it.
 */
class MyCollectFragment : MyListFragment<CollectListEntity, CollectManageAdapter>() {

    override val pageTitle = "收藏管理"

    override fun listData(presenter: MinePresenter) = presenter.collects

    override fun load(autoId: Int) {
        viewModel?.loadCollects(autoId)
    }

    override fun createAdapter(items: ArrayList<CollectListEntity>): CollectManageAdapter {
        val adapter = CollectManageAdapter(mContext, items, R.layout.recycler_item_collect)
        adapter.setListener(object : CollectManageAdapter.CollectMenuListener {
            override fun onItemClick(item: CollectListEntity) {
                // When carInformationRecord is null, the bundle carries a null "car_id".
                start(CarDetailFragment.newInstance(Bundle().apply { putString("car_id", item.carInformationRecord?.id) }))
            }

            override fun onDelete(item: CollectListEntity) {
                // A row without carInformationRecord passes null to uncollect.
                viewModel?.uncollect(item.carInformationRecord?.id)
            }
        })
        return adapter
    }
}
