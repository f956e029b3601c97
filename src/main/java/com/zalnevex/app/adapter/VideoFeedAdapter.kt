/*
 * Binds each video of a feed to a full-page row: avatar, like and comment counts, user handle,
 * description, a thumbnail on the player and the player's source. Taps on the avatar, like,
 * comment and share views all go to one listener, and the like tap also passes the holder. Until
 * setListener is called, taps do nothing.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.logex.utils.ToastUtil
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.widget.CustomVideoPlayer

class VideoFeedAdapter(context: Context, list: ArrayList<VideoListEntity>,
    layoutId: Int) : CommonAdapter<VideoListEntity>(context, list, layoutId) {

  override fun convert(holder: BaseViewHolder, item: VideoListEntity,
      position: Int) {
    // Avatars are prefixed with the host's user logo folder, while the thumbnail below uses
    // imageurl exactly as stored.
    holder.setAvatarUrl(R.id.iv_user_avatar,
        "http://www.truckapp.example/uploadFile/image/userLogo/" + item.userlogo,
        R.drawable.default_image_place)
    // Only an isPraise of exactly 1 selects the like view; any other value leaves it unselected.
    holder.setSelected(R.id.tv_video_like, item.isPraise == 1)
    holder.setText(R.id.tv_video_like, item.praiseNub.toString())
    holder.setText(R.id.tv_video_comment, item.replyNub.toString())
    holder.setText(R.id.tv_user_name, "@" + item.username)
    holder.setText(R.id.tv_video_desc, item.remarks)
    // The cast throws if the layout's mVideoPlayer view is not a CustomVideoPlayer.
    val mVideoPlayer = holder.getView(R.id.mVideoPlayer) as CustomVideoPlayer
    val mThumbImageView = mVideoPlayer.thumbImageView
    ToastUtil.loadImage(mContext, mThumbImageView, item.imageurl, R.drawable.default_image_place)
    // setUp runs on every bind, so a recycled row is pointed at the new item's video and
    // thumbnail.
    mVideoPlayer.setUp(item.videourl, CustomVideoPlayer.SCREEN_PAGE)
    holder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener {
      listener?.onAvatarClick(item)
    })
    holder.setOnClickListener(R.id.tv_video_like, View.OnClickListener {
      listener?.onLikeClick(item, holder)
    })
    holder.setOnClickListener(R.id.tv_video_comment, View.OnClickListener {
      listener?.onCommentClick(item)
    })

    holder.setOnClickListener(R.id.iv_video_share, View.OnClickListener {
      listener?.onShareClick(item)
    })
  }

  private var listener: OnVideoActionListener? = null

  interface OnVideoActionListener {

    fun onAvatarClick(entity: VideoListEntity)

    fun onLikeClick(entity: VideoListEntity, holder: BaseViewHolder)

    fun onCommentClick(entity: VideoListEntity)

    fun onShareClick(entity: VideoListEntity)
  }

  fun setListener(listener: OnVideoActionListener) {
    this.listener = listener
  }
}
