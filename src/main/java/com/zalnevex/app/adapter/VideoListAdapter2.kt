/*
 * Binds each video to a list row with a rounded thumbnail, its remarks as title, and the
 * uploader's avatar and name, and forwards a tap on the call icon with the uploader's phone number
 * to a listener. The class is open, so convert can be overridden.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.VideoListEntity

open class VideoListAdapter2(context: Context, dataList: ArrayList<VideoListEntity>,
    layoutId: Int) : CommonAdapter<VideoListEntity>(context, dataList, layoutId) {

  override fun convert(holder: BaseViewHolder, item: VideoListEntity, position: Int) {
    holder.setRoundedImageUrl(R.id.iv_video_thumb, item.imageurl,
        R.drawable.default_image_place, 10, true, true, false,
        false)
    holder.setText(R.id.tv_video_title, item.remarks)
    holder.setAvatarUrl(R.id.iv_user_avatar,
        "http://www.truckapp.example/uploadFile/image/userLogo/" + item.userlogo,
        R.drawable.default_image_place)
    holder.setText(R.id.tv_user_name, item.username)
    holder.setOnClickListener(R.id.iv_call_phone, View.OnClickListener {
      // userTel may be null, and it is handed to the listener unchanged, so onCallPhone must cope
      // with null.
      listener?.onCallPhone(item.userTel)
    })
  }

  private var listener: OnCallPhoneListener? = null

  interface OnCallPhoneListener {

    fun onCallPhone(phone: String?)
  }

  fun setListener(listener: OnCallPhoneListener) {
    this.listener = listener
  }
}
