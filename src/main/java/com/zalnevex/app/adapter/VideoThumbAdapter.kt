/*
 * Shows each video as a thumbnail with its like count, loading the image URL as stored with no
 * host prefix.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.VideoListEntity

class VideoThumbAdapter(context: Context, dateList: ArrayList<VideoListEntity>,
    layoutId: Int) : CommonAdapter<VideoListEntity>(context, dateList, layoutId) {

  override fun convert(holder: BaseViewHolder, item: VideoListEntity, position: Int) {
    holder.setImageUrl(R.id.iv_video_thumb, item.imageurl, R.drawable.default_image_place)
    // Joining with an empty string turns the numeric count into text for the view.
    holder.setText(R.id.tv_like_count, "" + item.praiseNub)
  }
}
