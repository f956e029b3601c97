/*
 * Binds the user's posted car requests and hands row actions to a PostMenuListener given through
 * setListener. Delete and edit receive the whole entry, while the call icon receives only its
 * effecttel phone. No tap reaches the host before setListener runs.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.list.CommonAdapter
import com.logex.adapter.list.base.BaseViewHolder
import com.zalnevex.app.model.PostListEntity

/**
 * 车辆管理求车列表
 */
class PostListAdapter(context: Context, data: ArrayList<PostListEntity>, layoutId: Int) : CommonAdapter<PostListEntity>(context, data, layoutId) {

    private var listener: PostMenuListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: PostListEntity, position: Int) {

        viewHolder.setText(R.id.tv_car_name, item.postTitle)
        viewHolder.setText(R.id.tv_car_year, item.effectDate)
        // A non-empty effeccx gets the 匹 suffix, so "350" shows as "350匹"; a null or empty value
        // leaves the view blank instead of showing a bare suffix.
        viewHolder.setText(R.id.tv_car_power, if (item.effeccx?.isNotEmpty() == true) "${item.effeccx}匹" else "")
        viewHolder.setText(R.id.tv_car_address, item.effectname)
        viewHolder.setText(R.id.tv_car_remark, item.remarks)
        viewHolder.setText(R.id.tv_create_date, item.createDate)

        // The phone may be null, and onCall takes String?, so the host has to handle that case.
        viewHolder.setOnClickListener(R.id.iv_call_phone, View.OnClickListener { listener?.onCall(item.effecttel) })
        viewHolder.setOnClickListener(R.id.tv_menu_delete, View.OnClickListener { listener?.onDelete(item) })
        viewHolder.setOnClickListener(R.id.tv_menu_edit, View.OnClickListener { listener?.onEdit(item) })
    }

    fun setListener(listener: PostMenuListener) {
        this.listener = listener
    }

    interface PostMenuListener {
        fun onDelete(item: PostListEntity)
        fun onCall(phone: String?)
        fun onEdit(item: PostListEntity)
    }
}
