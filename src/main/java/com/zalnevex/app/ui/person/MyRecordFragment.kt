package com.zalnevex.app.ui.person

import android.os.Bundle
import com.lahuoshenche.app.R
import com.zalnevex.app.adapter.RecordListAdapter
import com.zalnevex.app.model.RecordListEntity
import com.zalnevex.app.ui.cars.CarDetailFragment

/**
 * 历史记录: the user's call records; a tap opens the car.
 */
class MyRecordFragment : MyListFragment<RecordListEntity, RecordListAdapter>() {

    override val pageTitle = "历史记录"

    override fun listData(presenter: MinePresenter) = presenter.records

    override fun load(autoId: Int) {
        viewModel?.loadRecords(autoId)
    }

    override fun createAdapter(items: ArrayList<RecordListEntity>): RecordListAdapter {
        val adapter = RecordListAdapter(mContext, items, R.layout.recycler_item_record)
        adapter.setListener(object : RecordListAdapter.RecordMenuListener {
            override fun onItemClick(item: RecordListEntity) {
                start(CarDetailFragment.newInstance(Bundle().apply { putString("car_id", item.carInformationRecord?.id) }))
            }

            // No endpoint removes a record: the row leaves the list shown, and the next load shows
            // what the server holds.
            override fun onDelete(item: RecordListEntity) {
                items.remove(item)
                onItemsChanged(items)
            }
        })
        return adapter
    }
}
