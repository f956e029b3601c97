/*
 * Binds the user's car videos: the thumbnail, the remarks as the title and the update time. Delete
 * and refresh taps are forwarded to a VideoMenuListener registered through setListener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.list.CommonAdapter
import com.logex.adapter.list.base.BaseViewHolder
import com.zalnevex.app.model.VideoListEntity

/**
 * 车辆管理车视频列表
 */
class VideoListAdapter(context: Context, data: ArrayList<VideoListEntity>, layoutId: Int) : CommonAdapter<VideoListEntity>(context, data, layoutId) {

    private var listener: VideoMenuListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: VideoListEntity, position: Int) {

        // Unlike the car adapters, imageurl is used as given, with no base address prepended.
        viewHolder.setImageUrl(R.id.iv_video_thumb, item.imageurl, R.drawable.default_image_place,10)
        viewHolder.setText(R.id.tv_video_title, item.remarks)
        viewHolder.setText(R.id.tv_update_date, "更新时间: ${item.updateDate}")

        // Each lambda captures the item from this bind, and it does nothing until setListener has
        // been called.
        viewHolder.setOnClickListener(R.id.tv_menu_delete, View.OnClickListener { listener?.onDelete(item) })
        viewHolder.setOnClickListener(R.id.tv_menu_refresh, View.OnClickListener { listener?.onRefresh(item) })
    }

    fun setListener(listener: VideoMenuListener) {
        this.listener = listener
    }


    interface VideoMenuListener {
        fun onDelete(item: VideoListEntity)
        fun onRefresh(item: VideoListEntity)
    }
}
