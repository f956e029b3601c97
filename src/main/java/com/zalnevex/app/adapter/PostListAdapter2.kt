/*
 * Binds post rows showing the title, year, power, location, remarks and creation date. Taps on the
 * call icon go to a listener set from outside, along with the post's phone number.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.BaseAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.PostListEntity

class PostListAdapter2(context: Context, data: ArrayList<PostListEntity>, layoutId: Int)
    : BaseAdapter<PostListEntity>(context, data, layoutId) {

    private var listener: PhoneCallListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: PostListEntity, i: Int) {
        viewHolder.setText(R.id.tv_car_name, item.postTitle)
        viewHolder.setText(R.id.tv_car_year, item.effectDate)

        // The "匹" suffix is added only for a non-empty effeccx; null or empty shows an empty label
        // rather than a bare suffix.
        viewHolder.setText(R.id.tv_car_power,
                if (item.effeccx?.isNotEmpty() == true) "${item.effeccx}匹" else "")
        viewHolder.setText(R.id.tv_car_address, item.effectname)
        viewHolder.setText(R.id.tv_car_remark, item.remarks)

        // 创建时间
        viewHolder.setText(R.id.tv_create_date, item.createDate)
        // With no listener set, the tap does nothing; the listener receives effecttel, which may
        // be null.
        viewHolder.setOnClickListener(R.id.iv_call_phone, View.OnClickListener {
            listener?.onCall(item.effecttel)
        })
    }

    fun setListener(listener: PhoneCallListener) {
        this.listener = listener
    }

    interface PhoneCallListener {
        fun onCall(phone: String?)
    }
}
