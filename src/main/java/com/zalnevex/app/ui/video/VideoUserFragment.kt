/*
 * Shows one user's profile header above a three-column, paged grid of that user's videos. initView
 * reads "user_id" from the arguments and pads the header for the status bar. When the enter
 * animation ends, the user's details and the first page of videos are requested from the
 * presenter. onViewModelReady sends the user details into the header views, video pages into the
 * base class's handleLoadResult and error messages into a toast. onItemsChanged builds the grid,
 * spacing and load-more wrapper once and afterwards only refreshes the wrapper; a tap opens
 * VideoPageFragment with the whole loaded list.
 */
package com.zalnevex.app.ui.video

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.utils.ScreenUtil
import com.logex.utils.StatusBarUtil
import com.logex.utils.ToastUtil
import com.zalnevex.app.adapter.VideoThumbAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.VideoUserEntity
import kotlinx.android.synthetic.main.fragment_video_user.*

class VideoUserFragment : BaseListFragment<VideoPresenter, VideoListEntity, VideoThumbAdapter>() {

    // Set in initView and sent with every presenter request and with the bundle passed on a tap;
    // null if the arguments lack "user_id".
    private var userId: String? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // The user details are requested first, then resetPaging asks for the first page of
        // videos.
        viewModel?.getVideoUser(userId)
        resetPaging()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Passes true when this fragment is hidden and false when it is shown again, so the flag
        // flips with each visibility change.
        StatusBarUtil.setFullScreen(mActivity as Activity, true)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarUtil.setFullScreen(mActivity as Activity, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            val backMarginParams = iv_title_back.layoutParams as ViewGroup.MarginLayoutParams
            // The back button's top margin is replaced by the status bar height, while the user
            // info block below gets the height added to its existing margin.
            backMarginParams.topMargin = statusBarHeight
            val userInfoLayoutParams = ll_user_info.layoutParams as LinearLayout.LayoutParams
            userInfoLayoutParams.topMargin += statusBarHeight
        }
        // The status bar height is added here on every API level, not only inside the KITKAT
        // branch above.
        ll_user_top.minimumHeight = statusBarHeight + iv_title_back.layoutParams.height

        iv_title_back.setOnClickListener({ _ -> pop() })

        // The `!!` throws if the fragment was created without arguments; newInstance always sets
        // them.
        userId = arguments!!.getString("user_id")

        appbar_layout.addOnOffsetChangedListener(AppbarOffsetListener) // 增加 AppBar 偏移监听
    }

    private object AppbarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        }
    }

    override fun onItemsChanged(list: ArrayList<VideoListEntity>) {
        // A null extraData means the grid has not been built yet, so the first page sets
        // everything up and later pages only refresh.
        if (extraData == null) {
            val adapter = VideoThumbAdapter(mContext, list, R.layout.recycler_item_video_user)
            extraData = adapter
            val layoutManager = GridLayoutManager(context, 3)
            rv_video_list.layoutManager = layoutManager
            val itemDecoration = GridSpacingDecoration(ScreenUtil.getScreenWidth(context))
            rv_video_list.addItemDecoration(itemDecoration)

            loadMoreWrapper = wrapWithLoadMore(adapter)
            rv_video_list.adapter = loadMoreWrapper
            adapter.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(itemView: View?, position: Int) {
                    // The list is copied at tap time, so the next page gets every item loaded so
                    // far, and position indexes into that copy.
                    val videoList = ArrayList<VideoListEntity>(items)
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("video_list", videoList)
                    bundle.putInt("select_position", position)
                    bundle.putString("user_id", userId)
                    start(VideoPageFragment.FACTORY.newInstance(bundle))
                }
            })
        } else {
            // The wrapper is notified, not the inner adapter, because the wrapper is what the
            // RecyclerView holds.
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_user
    }

    override fun resetPaging() {
        super.resetPaging()
        // Paging is told apart only by lastAutoId, read after the super call has run; loadMore
        // sends the same request.
        viewModel?.getVideoList(null, null, userId, lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        viewModel?.getVideoList(null, null, userId, lastAutoId)
    }

    private class GridSpacingDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                    state: RecyclerView.State) {
            // A width of zero or less, such as MATCH_PARENT or WRAP_CONTENT, gives no pixel size,
            // so no offsets are set.
            val childWidth = view.layoutParams.width
            val childPosition = parent.getChildLayoutPosition(view)
            if (childWidth <= 0) return
            // 按照 3 列计算间隔
            val spacing = (screenWidth - childWidth * 3) / 2

            // 第几列，下标 0 开始
            if (childPosition % 3 == 0) { // 第一列
                // Example with screenWidth 1080 and childWidth 350: spacing = (1080 - 1050) / 2 =
                // 15 and 1080 / 3 - 350 = 10, so the middle column's left is 15 - 10 = 5 and the
                // last column's left is 15 - 5 = 10.
                outRect.left = 0
            } else if ((childPosition + 1) % 3 == 0) {
                // Last column.
                outRect.left = spacing - (spacing - (screenWidth / 3 - childWidth))
            } else {
                // Middle column; the first column gets 0.
                outRect.left = spacing - (screenWidth / 3 - childWidth)
            }
            // Every item gets the same bottom gap; it is 15 in the example above.
            outRect.bottom = spacing
        }
    }



    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.getVideoUserSubject(), object : DataCallback<VideoUserEntity> {
            override fun onResult(data: VideoUserEntity?) {
                if (data != null) {
                    tv_user_name.text = data.username
                    ToastUtil.loadImage(context, iv_user_avatar, data.userlogo, R.drawable.ic_user_avatar_default)
                    tv_user_phone.text = String.format("联系方式: %s", data.usertel)
                    // An empty or null sponsor shows the placeholder "暂无" instead.
                    val sponsor = if (data.sponsor.isNullOrEmpty()) "暂无" else data.sponsor
                    tv_user_sign.text = String.format("个人介绍: %s", sponsor)
                    tv_like_count.text = String.format("点赞%s", data.praiseNub)
                    tv_video_count.text = String.format("作品%s", data.videoNub)
                }
            }
        })
        observe(viewModel?.getVideoListSubject(), object : DataCallback<List<VideoListEntity>> {
            override fun onResult(data: List<VideoListEntity>?) {
                // Each page, or null, goes to the base class, which handles appending and the
                // load-more state.
                handleLoadResult(data)
            }

        })

        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(data: String?) {
                // Error text from the presenter is shown as a toast.
                ToastUtil.show(context, data)
            }

        })
    }

    override fun createViewModel(): VideoPresenter {
        return createPresenter()
    }

    // Each call builds a new VideoPresenter on the fragment's context.
    protected fun createPresenter(): VideoPresenter {
        return VideoPresenter(mContext)
    }

    companion object Factory {

        /**
         * Callers put "user_id" in args; initView reads it after the fragment is attached.
         */
        fun newInstance(args: Bundle): VideoUserFragment {
            val fragment = VideoUserFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
