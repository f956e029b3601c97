/*
 * Shows a news feed with three kinds of row: a plain row bound by convert, a row with a horizontal
 * strip of images, and a video row. The two delegates registered in init choose a row kind from
 * the item's fields. The image-strip row builds a nested horizontal list on every bind and
 * attaches a spacing decoration only once per nested list. The video row loads a thumbnail into
 * the player and hands it the video URL and title.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.BaseAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.logex.adapter.recyclerview.base.ItemViewDelegate
import com.logex.utils.DensityUtil
import com.logex.utils.ToastUtil
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.widget.CustomVideoPlayer

class NewsListAdapter(context: Context, data: ArrayList<NewsListEntity>, layoutId: Int) : BaseAdapter<NewsListEntity>(context, data, layoutId) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<NewsListEntity> {

            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_news_three;
            }

            // Chosen when isThreefigures is exactly "0"; a null value never matches.
            override fun isForViewType(item: NewsListEntity, position: Int): Boolean {
                return "0" == item.isThreefigures;
            }

            override fun convert(holder: BaseViewHolder, t: NewsListEntity, position: Int) {
                bindThreeFigures(holder, t)
            }
        })

        addItemViewDelegate(object : ItemViewDelegate<NewsListEntity> {

            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_news_video;
            }

            override fun isForViewType(item: NewsListEntity, position: Int): Boolean {
                // Chosen only for a non-null, non-empty videoUrl.
                return item.videoUrl?.isNotEmpty() ?: false;
            }

            override fun convert(holder: BaseViewHolder, t: NewsListEntity, position: Int) {
                bindVideo(holder, t);
            }
        })
    }

    /**
     * Plain row: title, date and one cover image, whose path is prefixed with the fixed host.
     */
    override fun convert(viewHolder: BaseViewHolder, item: NewsListEntity, i: Int) {
        viewHolder.setText(R.id.tv_news_title, item.postTitle)
        viewHolder.setText(R.id.tv_news_time, item.createDate)
        viewHolder.setImageUrl(R.id.iv_news_image, "http://www.cargohub.example/" + item.postImg, R.drawable.default_image_place)
    }

    private fun bindThreeFigures(holder: BaseViewHolder, entity: NewsListEntity) {
        holder.setText(R.id.tv_news_title, entity.postTitle)

        // remarks holds comma-separated image entries; for example, "a.jpg,b.jpg" gives two
        // images. Null remarks hides the strip.
        val images = entity.remarks?.split(",")
        val rvImage = holder.getView<RecyclerView>(R.id.rv_news_image)

        if (images != null && images is ArrayList<String> && images.isNotEmpty()) {
            rvImage.visibility = View.VISIBLE
            // Turned off so the inner strip does not join nested scrolling with the outer feed.
            rvImage.isNestedScrollingEnabled = false
            // A fresh adapter and layout manager are made on every bind, so a recycled row never
            // shows the previous item's images.
            val imageAdapter = ImageAdapter(mContext, images, R.layout.recycler_item_news_image)
            rvImage.layoutManager = LinearLayoutManager(mContext).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            // 保证只添加一次item decoration
            if (rvImage.tag == null) {
                val decoration = NewsSpacingDecoration()
                rvImage.addItemDecoration(decoration);
                rvImage.tag = decoration;
            }
            rvImage.adapter = imageAdapter
        } else {
            // GONE also frees the strip's space, so rows without images collapse.
            rvImage.visibility = View.GONE
        }

        holder.setText(R.id.tv_news_time, entity.createDate)
    }

    private fun bindVideo(holder: BaseViewHolder, entity: NewsListEntity) {
        holder.setText(R.id.tv_news_title, entity.postTitle)
        holder.setText(R.id.tv_news_author, "${entity.author} · ")
        holder.setText(R.id.tv_news_time, entity.createDate)
        val videoPlayer = holder.getView(R.id.mVideoPlayer) as CustomVideoPlayer
        // thumb image
        val thumbImage = videoPlayer.thumbImageView
        ToastUtil.loadImage(mContext, thumbImage, "http://www.cargohub.example/" + entity.postImg,
                R.drawable.default_image_place);
        // set url
        videoPlayer.setUp(entity.videoUrl, 1, entity.postTitle);
    }

    /**
     * Indents the horizontal image strip: the first image gets the full left gap and each later
     * image half of it, which spaces the images apart.
     */
    internal class NewsSpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            val firstSpacing = DensityUtil.dp(30)

            if (position == 0) {
                outRect.left = firstSpacing
            } else {
                // Integer halving: if dp(30) returns 75 pixels, later items get 37.
                outRect.left = firstSpacing / 2
            }
        }
    }
}
