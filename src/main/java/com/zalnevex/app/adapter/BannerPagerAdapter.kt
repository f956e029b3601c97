/*
 * Turns a list of home banners into image pages for a ViewPager. Each page loads the banner's
 * carImage from a fixed host. Tapping a page whose banner has a url posts a StartBrotherEvent on
 * RxBus that carries a WebViewFragment for that url. Until setBanners is called, getCount is 0.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lahuoshenche.app.R
import com.logex.utils.ToastUtil
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.widget.BasePagerAdapter

class BannerPagerAdapter(private val context: Context, vp: ViewPager?) : BasePagerAdapter<ViewPager>(vp) {
    private var banners: List<HomeBannerEntity>? = null

    override fun getCount(): Int {
        return if (banners != null) {
            banners!!.size
        } else 0
    }

    override fun instantiatePage(view: View?, container: ViewGroup, position: Int): View {
        var view = view
        if (view == null) {
            view = ImageView(context)
        }

        val imageView = view as ImageView
        imageView.scaleType = ImageView.ScaleType.FIT_XY

        // pages wrap around the banner list
        val index = position % if (banners != null) banners!!.size else 1
        val entity: HomeBannerEntity? = if (banners != null) banners!![index] else null

        val imgUrl = StringBuilder().append("http://www.truckshop.example/").append(entity?.carImage).toString()

        ToastUtil.loadImage(context, imageView, imgUrl, R.drawable.default_image_place)

        // Each page gets its own listener bound to this position's entity, so a reused view takes
        // the new banner's link.
        imageView.setOnClickListener(BannerClickListener(entity))

        return view
    }

    fun setBanners(banners: List<HomeBannerEntity>) {
        this.banners = banners
    }

    private class BannerClickListener(private val entity: HomeBannerEntity?) : View.OnClickListener {
        override fun onClick(view: View) {

            val url = entity?.url
            // A null or empty url makes the tap do nothing.
            if (url != null && url.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putString("url", url)
                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
            }
        }
    }

}
