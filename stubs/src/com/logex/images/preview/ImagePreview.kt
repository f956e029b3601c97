// Stand-in for the com.logex image preview library (not served by any registry), written from the app's
// calls: shows the given images full screen in a swipeable pager, from the given index; a tap closes it.
package com.logex.images.preview

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.logex.images.preview.impl.DefaultViewInfo
import com.logex.utils.ToastUtil

/**
 * Setters chain into start(), which shows a full-screen black dialog holding a ViewPager at the
 * set index; each page loads its image's url with the placeholder through ToastUtil.loadImage, and
 * tapping any page dismisses the dialog.
 */
class ImagePreview private constructor(private val activity: Activity) {

    private var images: List<DefaultViewInfo> = emptyList()
    private var placeholder = 0
    private var currentIndex = 0

    fun setImageList(images: List<DefaultViewInfo>): ImagePreview {
        this.images = images
        return this
    }

    fun setCurrentIndex(index: Int): ImagePreview {
        currentIndex = index
        return this
    }

    fun setPlaceholder(placeholder: Int): ImagePreview {
        this.placeholder = placeholder
        return this
    }

    fun start() {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val pager = ViewPager(activity)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(activity)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setOnClickListener { dialog.dismiss() }
                ToastUtil.loadImage(activity, imageView, images[position].url, placeholder)
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) =
                container.removeView(item as View)
        }
        pager.currentItem = currentIndex
        dialog.setContentView(pager)
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity) = ImagePreview(activity)
    }
}
