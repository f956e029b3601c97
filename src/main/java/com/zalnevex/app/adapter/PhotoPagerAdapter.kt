/*
 * Pages through image paths, each page an ImageView filled from a fixed host plus the path, and
 * opens a full-screen preview of all images when a page is tapped. setUrls must be called before
 * paging, since getCount is zero while urls is null. A view passed in by the base pager is reused,
 * otherwise a new ImageView is built.
 */
package com.zalnevex.app.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lahuoshenche.app.R
import com.logex.images.preview.ImagePreview
import com.logex.images.preview.impl.DefaultViewInfo
import com.logex.utils.ToastUtil
import com.zalnevex.app.widget.BasePagerAdapter

/**
 * 显示大图的pager adapter
 */

class PhotoPagerAdapter(private val context: Context,
    viewPager: ViewPager) : BasePagerAdapter<ViewPager>(viewPager) {

  private var urls: List<String>? = null

  override fun getCount(): Int {
    return urls?.size ?: 0
  }

  override fun instantiatePage(view: View?, container: ViewGroup, position: Int): View {
    var itemView = view
    val imageView: ImageView
    if (itemView == null) {
      imageView = ImageView(context)
      itemView = imageView
    } else {
      imageView = itemView as ImageView
    }
    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    // The modulo keeps the index inside the list: with 5 urls, position 7 maps to index 2. The
    // fallback of 1 avoids dividing by zero while urls is null.
    val index = position % (urls?.size ?: 1)
    val url = urls?.get(index)
    val realUrl = "http://www.truckapp.example/" + url
    ToastUtil.loadImage(context, imageView, realUrl, R.drawable.default_image_place);
    //add click listener
    imageView.setOnClickListener {
      //进入动画的view信息
      val viewInfoList: ArrayList<DefaultViewInfo> = ArrayList()
      // Every preview entry gets the tapped view's on-screen rect, so the enter animation starts
      // from this page whichever image is shown.
      for (i in 0..getCount() - 1) {
        val rect = Rect()
        it.getGlobalVisibleRect(rect)
        val realUrl = "http://www.truckapp.example/" + urls?.get(i)
        val entity = DefaultViewInfo(realUrl, rect)
        viewInfoList.add(entity)
      }
      // The cast throws unless the adapter was built with an Activity context.
      ImagePreview.from(context as Activity)
          .setImageList(viewInfoList)
          .setCurrentIndex(index)
          .setPlaceholder(R.drawable.default_image_place)
          .start()
    }

    return itemView
  }

  fun setUrls(urls: List<String>) {
    this.urls = urls
  }
}
