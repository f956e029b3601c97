/*
 * Shows a vertically paged video feed in which each page plays one video, and the feed grows as
 * the user reaches the bottom. The brand, model and user filters, the first batch of videos and
 * the start position all come from the fragment arguments. After the enter animation, that batch
 * goes through handleLoadResult, which lets onItemsChanged build the adapter and paging layout
 * manager once and only refresh the list afterwards. selectPosition is shared state: page changes
 * write it, and both the initial scroll and the comment-count updates read it. Like, comment,
 * share and avatar taps are handled by a listener set on the adapter.
 */
package com.zalnevex.app.ui.video

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.logex.utils.Logger
import com.logex.utils.StatusBarUtil
import com.logex.utils.ToastUtil
import com.logex.videoplayer.JCVideoPlayer
import com.zalnevex.app.adapter.VideoFeedAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.base.RxSubscriber
import com.zalnevex.app.UserManager
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.event.CommentEvent
import com.zalnevex.app.widget.CustomVideoPlayer
import com.zalnevex.app.widget.ShareDialog
import com.zalnevex.app.widget.VideoLayoutManager
import kotlinx.android.synthetic.main.fragment_video_page.*

/**
 * 视频点播页面
 */
class VideoPageFragment : BaseListFragment<VideoPresenter, VideoListEntity, VideoFeedAdapter>() {

    // The three filter ids are passed unchanged to every getVideoList call, and any of them may be
    // null.
    private var brandId: String? = null
    private var modelId: String? = null
    private var userId: String? = null
    // The first batch of videos, handed to handleLoadResult once the enter animation ends.
    private var videoList: ArrayList<VideoListEntity>? = null
    // Index of the page currently shown. Bundle.getInt returns 0 when the key is missing, so the
    // feed then starts at the first video.
    private var selectPosition: Int = 0

    override fun initView(savedInstanceState: Bundle?) {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        // On KITKAT and later, the back button's top margin is set to the status bar height so the
        // button sits below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val ivTitleBack = iv_title_back
            val params = ivTitleBack.layoutParams as FrameLayout.LayoutParams
            params.topMargin = statusBarHeight
        }
        iv_title_back.setOnClickListener {
            //返回
            pop()
        }

        // Throws if the fragment was created without arguments, and newInstance is the path that
        // sets them.
        val arguments = arguments!!
        brandId = arguments.getString("brand_id")
        modelId = arguments.getString("model_id")
        userId = arguments.getString("user_id")
        videoList = arguments.getParcelableArrayList("video_list")
        selectPosition = arguments.getInt("select_position")
    }

    override fun getLayoutId(): Int = R.layout.fragment_video_page

    override fun subscribeEvents() {
        super.subscribeEvents()

        // The subscription is bound to this fragment, and onDestroyView unregisters it.
        RxBus.getInstance().bind(this,
                RxBus.getInstance().toObservable(CommentEvent::class.java)
                        .compose(RxSchedulers.ioMain())
                        .subscribeWith(object : RxSubscriber<CommentEvent>() {
                            override fun onNext(event: CommentEvent) {
                                // Only the first item whose id matches is updated, because the
                                // loop breaks after it.
                                for (item in items) {
                                    if (item.id != event.id) {
                                        continue
                                    }

                                    // Type 1 lowers the count and any other type raises it. For
                                    // example, replyNub 5 becomes 4 for type 1 and 6 otherwise.
                                    item.replyNub = if (event.type == 1) item.replyNub - 1 else item.replyNub + 1

                                    // Only the selected page's visible row is redrawn. If the
                                    // match is on another page, only the model changes and the new
                                    // count appears when that row is bound again.
                                    val holder = rv_video_list.findViewHolderForAdapterPosition(selectPosition)
                                    if (holder is BaseViewHolder) {
                                        val target = extraData?.getItem(selectPosition)
                                        // Checks that the selected page really shows this item
                                        // before writing its text.
                                        if (target == item) {
                                            holder.setText(R.id.tv_video_comment, item.replyNub.toString())
                                        }
                                    }
                                    break
                                }
                            }
                        })
        )
    }

    override fun loadMore() {
        super.loadMore()

        // Requests the next page using the same filters plus lastAutoId.
        viewModel?.getVideoList(brandId, modelId, userId, lastAutoId)
    }

    override fun createViewModel(): VideoPresenter = createPresenter()

    override fun onViewModelReady() {
        // Loaded pages go to handleLoadResult, and error messages are shown as a toast.
        observe(viewModel?.getVideoListSubject(), DataCallback<List<VideoListEntity>> { items ->
            handleLoadResult(items)
        })

        observe(viewModel?.errorData, DataCallback<String> { errorMsg ->
            ToastUtil.showToast(context, errorMsg)
        })
    }

    protected fun createPresenter(): VideoPresenter = VideoPresenter(mContext)

    // The first call creates the adapter and the paging layout manager. Later calls only notify,
    // so they rely on the adapter seeing changes through the list reference it got here.
    override fun onItemsChanged(list: ArrayList<VideoListEntity>) {
        val adapter = extraData
        if (adapter == null) {
            val videoAdapter = VideoFeedAdapter(mContext, list, R.layout.recycler_item_video_page)
            extraData = videoAdapter
            val layoutManager = VideoLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            layoutManager.setOnPageChangeListener(object : VideoLayoutManager.OnPageChangeListener {
                // Each new page starts its own player by clicking that player's start button.
                override fun onPageSelected(index: Int, tobottom: Boolean) {
                    Logger.d("onPageSelected>>>" + index)
                    selectPosition = index
                    // If the row is not yet laid out, the holder is null and nothing starts
                    // playing.
                    val holder = rv_video_list.findViewHolderForAdapterPosition(index)
                    if (holder is BaseViewHolder) {
                        holder.getView<CustomVideoPlayer>(R.id.mVideoPlayer).startButton.performClick()
                    }

                    // tobottom asks for more videos when the last page is reached.
                    if (tobottom) {
                        loadMore()
                    }
                }

                override fun onPageRelease(isNext: Boolean, index: Int) {
                    Logger.d("onPageRelease>>>" + index)
                }
            })
            val recyclerVideoList = rv_video_list
            recyclerVideoList.layoutManager = layoutManager
            rv_video_list.adapter = videoAdapter
            videoAdapter.setListener(object : VideoFeedAdapter.OnVideoActionListener {
                override fun onAvatarClick(item: VideoListEntity) {
                    // Avatars with a null or empty userid do nothing.
                    if (!item.userid.isNullOrEmpty()) {
                        val bundle = Bundle()
                        bundle.putString("user_id", item.userid)
                        start(VideoUserFragment.newInstance(bundle))
                    }
                }

                override fun onLikeClick(item: VideoListEntity, viewHolder: BaseViewHolder) {
                    //点赞视频
                    if (!UserManager.requireLogin(context) && item.isPraise != 1) {
                        viewModel?.likeVideo(item.id)

                        // The count is raised on screen right away without waiting for the
                        // request. For example, 10 becomes 11 and the like view turns selected.
                        item.praiseNub += 1
                        item.isPraise = 1
                        viewHolder.setSelected(R.id.tv_video_like, item.isPraise == 1)
                        viewHolder.setText(R.id.tv_video_like, item.praiseNub.toString())
                    }
                }

                override fun onCommentClick(item: VideoListEntity) {
                    //评论视频
                    val bundle = Bundle()
                    bundle.putString("topic_id", item.id)
                    bundle.putString("user_id", item.userid)
                    // The comment screen starts from this count, and its CommentEvents later
                    // change replyNub here.
                    bundle.putInt("comment_count", item.replyNub)
                    extraTransaction().setCustomAnimations(R.anim.v_fragment_enter, R.anim.v_fragment_exit,
                            R.anim.v_fragment_pop_enter, R.anim.v_fragment_pop_exit)
                            .start(CommentListFragment.newInstance(bundle))
                }

                override fun onShareClick(item: VideoListEntity) {
                    //分享视频
                    mActivity.showLoading()
                    val imgUrl = item.imageurl
                    Glide.with(context)
                            .load(imgUrl)
                            .asBitmap()
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                    // The cover is scaled to exactly 200×200 whatever its aspect
                                    // ratio, and a null resource gives the dialog a null image.
                                    val thumbBitmap = if (resource != null) Bitmap.createScaledBitmap(resource, 200, 200, true) else null

                                    mActivity.hideLoading()

                                    ShareDialog(context)
                                            .builder()
                                            .setUrl(item.videourl)
                                            .setTitle(item.remarks)
                                            .setDescription("我在样例平台查看视频，快来看看吧！")
                                            .setImage(thumbBitmap)
                                            .setCancelable(false)
                                            .show()
                                }

                                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                                    mActivity.hideLoading()
                                    // The toast text is null when Glide gives no exception.
                                    ToastUtil.showToast(context, e?.message)
                                }
                            })
                }
            })
        } else {
            (adapter as VideoFeedAdapter?)?.notifyDataSetChanged()
        }
    }

    // The first batch is shown only after the enter animation. Any start position above 0 is then
    // scrolled to, since position 0 is already on screen.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        handleLoadResult(videoList)
        if (selectPosition > 0) {
            rv_video_list.scrollToPosition(selectPosition)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // All players are stopped when the view goes away, together with the event subscription.
        JCVideoPlayer.releaseAllVideos()
        RxBus.getInstance().unregister(this)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Status bar mode is false while this page is visible and true when it is hidden. Playback
        // resumes and pauses with visibility.
        StatusBarUtil.setStatusBarMode(activity, false)
        JCVideoPlayer.goOnPlayOnResume()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        StatusBarUtil.setStatusBarMode(activity, true)
        JCVideoPlayer.goOnPlayOnPause()
    }

    companion object FACTORY {
        /**
         * Wraps the caller's bundle as arguments, which must hold the keys that initView reads.
         */
        fun newInstance(args: Bundle): VideoPageFragment {
            val fragment = VideoPageFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
