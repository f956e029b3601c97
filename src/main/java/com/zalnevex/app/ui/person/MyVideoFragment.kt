/*
 * Lists the user's videos in the shared paged list. The row menu sends videoAction for the video's
 * id with code 2 to delete or 1 to refresh. MyListFragment's actionDone observer then shows the
 * message and reloads.
 */
package com.zalnevex.app.ui.person

import com.lahuoshenche.app.R
import com.zalnevex.app.adapter.VideoListAdapter
import com.zalnevex.app.model.VideoListEntity

/**
 * 我的视频: the user's videos; delete and refresh.
 */
class MyVideoFragment : MyListFragment<VideoListEntity, VideoListAdapter>() {

    override val pageTitle = "我的视频"

    override fun listData(presenter: MinePresenter) = presenter.videos

    override fun load(autoId: Int) {
        // autoId is the paging id handed down by resetPaging or loadMore.
        viewModel?.loadVideos(autoId)
    }

    override fun createAdapter(items: ArrayList<VideoListEntity>): VideoListAdapter {
        val adapter = VideoListAdapter(mContext, items, R.layout.recycler_item_my_video)
        adapter.setListener(object : VideoListAdapter.VideoMenuListener {
            override fun onDelete(item: VideoListEntity) {
                viewModel?.videoAction(item.id, 2)
            }

            override fun onRefresh(item: VideoListEntity) {
                viewModel?.videoAction(item.id, 1)
            }
        })
        return adapter
    }
}
