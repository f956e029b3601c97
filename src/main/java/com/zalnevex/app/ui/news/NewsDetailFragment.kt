/*
 * Shows one article in a single RecyclerView: a header bound to the article from the fragment
 * arguments, a list of related articles, an optional recommended-car footer, and a paged comment
 * section. Data comes from NewsViewModel LiveData observers into newsList and commentList, which
 * are shared by reference with NewsDetailAdapter. User actions (comment, reply, delete, like,
 * forward) go back through the view model, and their results return through other observers that
 * patch commentList in place. The article's counters live in newsEntity and are shown in the
 * bottom bar, capped at "99+". Every load reads newsEntity, so initView must have set it before
 * onEnterAnimationEnd runs.
 */
package com.zalnevex.app.ui.news

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.HeaderFooterAdapter
import com.logex.adapter.recyclerview.wrapper.WrapperAdapter
import com.logex.utils.DensityUtil
import com.logex.utils.Logger
import com.logex.utils.ToastUtil
import com.logex.videoplayer.JCVideoPlayer
import com.logex.widget.MessageDialog
import com.zalnevex.app.DateUtils
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.NewsDetailAdapter
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.base.RxSubscriber
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CommentListEntity
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.ReplyListEntity
import com.zalnevex.app.model.event.CommentEvent
import com.zalnevex.app.widget.CommentDialog
import com.zalnevex.app.widget.DividerDecoration
import com.zalnevex.app.widget.ShareDialog
import kotlinx.android.synthetic.main.fragment_news_detail.*

class NewsDetailFragment : MVVMFragment<NewsViewModel>(), View.OnClickListener {

    // The article passed in under "news". Its counters are raised locally as the user acts, so the
    // bar and adapter show new values without a refetch.
    private var newsEntity: NewsListEntity? = null
    // Also serves as the build-once flag: while it is null, setupRecycler still has to build the
    // adapter chain.
    private var adapter: NewsDetailAdapter? = null
    // The outermost adapter attached to the recycler. It owns the load-more footer, whose state is
    // set to 0 after a fresh first page, 1 when a load-more returns nothing and 2 when a request
    // fails.
    private var loadMoreAdapter: WrapperAdapter? = null
    // Cursor sent with each comment request. It starts at 0, and after every non-empty page it
    // becomes the autoId of the last comment received, so it follows the last loaded comment
    // rather than counting pages.
    private var page = 0
    // True from a load-more request until its reply or error. The comment observer uses it to
    // append instead of replace, and the error observer uses it to show the failure footer.
    private var loadingMore = false

    // Cleared and refilled in place, so the adapter built on it keeps seeing the same list object.
    private val newsList = ArrayList<NewsListEntity>()
    // Handed to the adapter through bindComments. The add, reply and delete observers mutate it
    // and then call refreshComments rather than rebinding.
    private val commentList = ArrayList<CommentListEntity>()

    // On the first call it builds NewsDetailAdapter, wraps it in HeaderFooterAdapter (header,
    // optional car footer, comment footer), then wraps that in WrapperAdapter for load-more. Later
    // calls only notify, because the list is mutated in place. It is first called with an empty
    // newsList and again each time related articles arrive.
    private fun setupRecycler(list: ArrayList<NewsListEntity>) {
        if (adapter == null) {
            adapter = NewsDetailAdapter(mContext, list, R.layout.recycler_item_post_news)
            rv_news_detail.layoutManager = LinearLayoutManager(mContext)
            val decoration = DividerDecoration(mContext, 0,
                    1, mContext.resources.getColor(R.color.line_color))
            decoration.setLeftMargin(DensityUtil.dp(30))
            rv_news_detail.addItemDecoration(decoration)

            val headerFooterAdapter = HeaderFooterAdapter(mContext, adapter)
            // The header is bound once with newsEntity, so the article must already be read from
            // the arguments.
            headerFooterAdapter.addHeader(ToastUtil.inflate(mContext, R.layout.header_news_detail).apply {
                adapter?.bindHeader(this, newsEntity)
            })

            // Uses the same non-empty carBrandid test as loadRecommendCars and the scroll offset
            // in onClick. Those three checks must stay in step.
            if (newsEntity?.carBrandid?.isNotEmpty() == true) {
                headerFooterAdapter.addFooter(ToastUtil.inflate(mContext, R.layout.footer_news_detail).apply {
                    adapter?.bindCarFooter(this)
                })
            }

            // Added after the optional car footer, so comments are always the last footer.
            headerFooterAdapter.addFooter(ToastUtil.inflate(mContext, R.layout.footer_news_detail2).apply {
                adapter?.bindCommentFooter(this)
            })

            // Scrolling to the end calls loadComments. That call does nothing until a first page
            // of comments exists and while a request is still pending.
            loadMoreAdapter = WrapperAdapter(mContext, headerFooterAdapter)
                    .setLoadMoreView(R.layout.view_load_more_footer)
                    .setNoMoreView(R.layout.view_empty_more_footer)
                    .setLoadFailedView(R.layout.view_load_failed_footer)
                    .setOnLoadMoreListener(object : WrapperAdapter.OnLoadMoreListener {
                        override fun onLoadMore() {
                            loadComments()
                        }
                    })
            rv_news_detail.adapter = loadMoreAdapter

            adapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    // position - 1 skips the header view
                    val newItem = adapter?.getItem(position - 1)
                    // Opens another instance of this fragment for the tapped related article, so
                    // detail screens can stack.
                    start(newInstance(Bundle().also { it.putParcelable("news", newItem) }))
                }
            })

            adapter?.setListener(object : NewsDetailAdapter.Listener {

                override fun onPageLoaded() {
                    DateUtils.setVisible(rv_news_detail, true)
                }

                // The dialog opens only when requireLogin returns false. A reply to a top-level
                // comment passes the comment id as both parent and target with type 1. The new
                // reply comes back through replyLiveData.
                override fun onCommentClick(comment: CommentListEntity?) {
                    if (!UserManager.requireLogin(mContext)) {
                        CommentDialog(mContext).withDefaults().setTitle("回复@${comment?.userName}")
                                .selectAll()
                                .setOnSubmitListener(object : CommentDialog.OnSubmitListener {
                                    override fun onSubmit(content: String) {
                                        mActivity.showLoading()
                                        viewModel?.replyComment(
                                                comment?.id, comment?.id, 1, comment?.fromuid, content)
                                    }
                                }).show()
                    }
                }

                // Returns true only for a logged-in user who wrote the comment, and then asks for
                // confirmation before deleteComment. For anyone else it returns false. The removal
                // comes back through deleteCommentLiveData.
                override fun onCommentLongClick(comment: CommentListEntity?): Boolean {
                    comment ?: return false
                    return if (UserManager.requireLogin(mContext)) {
                        false
                    } else {
                        (UserManager.getUserId() == comment.fromuid)
                                .also { result ->
                                    if (result) {
                                        MessageDialog(mContext).builder()
                                                .setTitle("温馨提示")
                                                .setMessage("您确定要删除这条评论?")
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                    mActivity.showLoading()
                                                    viewModel?.deleteComment(newsEntity?.id, comment.id)
                                                })
                                                .show()
                                    }
                                }
                    }
                }

                // A reply to a reply passes the parent comment id (postcommentid), the reply's own
                // id and type 0, so replyLiveData can attach the result under the right comment.
                override fun onReplyClick(reply: ReplyListEntity?) {
                    reply ?: return
                    if (!UserManager.requireLogin(mContext)) {
                        CommentDialog(mContext).withDefaults().setTitle("回复@${reply.fromuserName}")
                                .selectAll()
                                .setOnSubmitListener(object : CommentDialog.OnSubmitListener {
                                    override fun onSubmit(content: String) {
                                        mActivity.showLoading()
                                        viewModel?.replyComment(
                                                reply.postcommentid, reply.id, 0, reply.fromuid, content)
                                    }
                                }).show()
                    }
                }

                // Same ownership rule as onCommentLongClick, but it deletes a reply by its own id
                // and the result arrives through deleteReplyLiveData.
                override fun onReplyLongClick(reply: ReplyListEntity?): Boolean {
                    reply ?: return false
                    return if (UserManager.requireLogin(mContext)) {
                        false
                    } else {
                        (UserManager.getUserId() == reply.fromuid)
                                .also { result ->
                                    if (result) {
                                        MessageDialog(mContext).builder()
                                                .setTitle("温馨提示")
                                                .setMessage("您确定要删除这条回复?")
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                    mActivity.showLoading()
                                                    viewModel?.deleteReply(reply.id)
                                                })
                                                .show()
                                    }
                                }
                    }
                }

                override fun onForwardClick() {
                    ShareDialog(mContext).builder()
                            .setUrl(newsEntity?.webViewUrl)
                            .setTitle(newsEntity?.postTitle)
                            .setDescription("我在示例网查看了文章，快来看看吧！")
                            .setCoverEnabled(false)
                            .show()

                    // Action codes sent by this screen: 1 with a like, 2 with a forward, 3 when
                    // the article is opened.
                    viewModel?.submitAction(newsEntity?.id, 2)
                    // A null count counts as 0, so the first forward shows 1.
                    newsEntity?.apply { forwardNub = (forwardNub ?: 0) + 1 }
                    adapter?.setForwardCount(newsEntity?.forwardNub)
                }

                override fun onLikeClick() {
                    viewModel?.submitAction(newsEntity?.id, 1)
                    // The count goes up locally as soon as the request is sent, without waiting
                    // for the server.
                    newsEntity?.apply { postzanNub = (postzanNub ?: 0) + 1 }
                    ToastUtil.show(mContext, "点赞成功")
                    adapter?.setLikeCount(newsEntity?.postzanNub)
                }

            })
        } else {
            // The adapters are already attached and the backing lists were changed in place, so
            // notifying the outer wrapper redraws everything.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    private fun loadComments() {
        // The footer is bound again on each refresh: no second request while one is out, none before the first page
        if (loadingMore || commentList.isEmpty()) return
        // Set before the request, so another onLoadMore during the wait returns early. It is
        // cleared by the comment-list observer or the error observer.
        loadingMore = true
        Logger.info("正在加载第: $page 下的数据.........")
        viewModel?.loadComments(newsEntity?.id, page)
    }

    // Handles the bottom bar. Forward and like update newsEntity, the adapter and the bar text
    // together.
    override fun onClick(v: View) {
        when (v.id) {

            R.id.fl_news_comment -> {
                // The offset counts the header and the car footer when it is there. For example,
                // with 5 items and the car footer, the header is at 0, items are at 1–5 and the car
                // footer is at 6, so the comments at position 7 are targeted.
                rv_news_detail.scrollToPosition((adapter?.itemCount ?: 0) + if (newsEntity?.carBrandid?.isNotEmpty() == true) 2 else 1)
            }

            // Does the same as the adapter's onForwardClick, and also writes the new count into
            // the bar.
            R.id.fl_news_forward -> {
                ShareDialog(mContext).builder()
                        .setUrl(newsEntity?.webViewUrl)
                        .setTitle(newsEntity?.postTitle)
                        .setDescription("我在示例网查看了文章，快来看看吧！")
                        .setCoverEnabled(false)
                        .show()

                viewModel?.submitAction(newsEntity?.id, 2)
                val forwardCount = (newsEntity?.forwardNub ?: 0) + 1
                newsEntity?.forwardNub = forwardCount
                adapter?.setForwardCount(forwardCount)
                // For example, 0 leaves the text blank, 99 shows "99" and 100 shows "99+". The
                // same rule is used for every counter on this screen.
                tv_forward_count.text = if (forwardCount > 0) {
                    if (forwardCount > 99) "99+" else forwardCount.toString()
                } else {
                    ""
                }
            }

            R.id.fl_news_like -> {
                viewModel?.submitAction(newsEntity?.id, 1)
                val likeCount = (newsEntity?.postzanNub ?: 0) + 1
                newsEntity?.postzanNub = likeCount
                adapter?.setLikeCount(likeCount)
                ToastUtil.show(mContext, "点赞成功")
                tv_like_count.text = if (likeCount > 0) {
                    if (likeCount > 99) "99+" else likeCount.toString()
                } else {
                    ""
                }
            }

            // The posted comment comes back through commentLiveData and is placed at the top of
            // the list.
            R.id.ll_comment_pub -> {
                CommentDialog(mContext).withDefaults().setTitle("发布评论")
                        .setOnSubmitListener(object : CommentDialog.OnSubmitListener {
                            override fun onSubmit(content: String) {
                                mActivity.showLoading()
                                viewModel?.postComment(newsEntity?.id, content)
                            }
                        }).show()
            }

        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Ties video playback to the fragment's visibility: it resumes here and pauses in
        // onSupportInvisible.
        JCVideoPlayer.goOnPlayOnResume()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        JCVideoPlayer.goOnPlayOnPause()
    }

    override fun getLayoutId() = R.layout.fragment_news_detail

    // Throws if the fragment was created without an arguments bundle, so it must be created
    // through newInstance.
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })

        newsEntity = arguments!!.getParcelable("news")
        title_bar.setTitle(newsEntity?.postTitle)
        ll_comment_pub.setOnClickListener(this)
        fl_news_comment.setOnClickListener(this)
        fl_news_like.setOnClickListener(this)
        fl_news_forward.setOnClickListener(this)
    }

    // Requests start only after the enter animation. The recycler is built first with the
    // still-empty newsList, so the header shows before any data arrives.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        UserManager.hookClickListener(mContext, ll_comment_pub)
        setupRecycler(newsList)

        // The first comment request uses page 0 with loadingMore false, so its reply replaces
        // commentList.
        viewModel?.loadComments(newsEntity?.id, page)
        viewModel?.loadNewsList(newsEntity?.postType, newsEntity?.iszonghe)
        if (newsEntity?.carBrandid?.isNotEmpty() == true) viewModel?.loadRecommendCars(newsEntity?.carBrandid)
        // The view is recorded with action 3, and browsingNub is raised locally to match. It is
        // not shown in the bottom bar.
        viewModel?.submitAction(newsEntity?.id, 3)

        newsEntity?.apply { browsingNub = (browsingNub ?: 0) + 1 }
        val commentCount = newsEntity?.replyNub ?: 0
        tv_comment_count.text = if (commentCount > 0) {
            if (commentCount > 99) "99+" else commentCount.toString()
        } else {
            ""
        }
        val likeCount = newsEntity?.postzanNub ?: 0
        tv_like_count.text = if (likeCount > 0) {
            if (likeCount > 99) "99+" else likeCount.toString()
        } else {
            ""
        }
        val forwardCount = newsEntity?.forwardNub ?: 0
        tv_forward_count.text = if (forwardCount > 0) {
            if (forwardCount > 99) "99+" else forwardCount.toString()
        } else {
            ""
        }

    }

    // Undoes what the view set up: the adapter's web chrome client, any playing video, and the
    // RxBus registration made in subscribeEvents.
    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.clearWebChromeClient()
        JCVideoPlayer.releaseAllVideos()
        RxBus.getInstance().unregister(this)
    }

    // Listens for CommentEvent on the main thread so that comment counts changed elsewhere update
    // this bar.
    override fun subscribeEvents() {
        super.subscribeEvents()
        val observable = RxBus.getInstance()
                .toObservable(CommentEvent::class.java)
                .compose(RxSchedulers.ioMain())
                .subscribeWith(object : RxSubscriber<CommentEvent>() {

                    override fun onNext(event: CommentEvent) {
                        // Only events for this article change its count
                        if (event.id != newsEntity?.id) return
                        // For example, with replyNub 100, a type-1 event gives 99 and the bar
                        // changes from "99+" to "99".
                        var commentCount = newsEntity?.replyNub ?: 0
                        // type 1 means a comment was removed
                        commentCount = if (event.type == 1) commentCount - 1 else commentCount + 1
                        newsEntity?.replyNub = commentCount
                        tv_comment_count.text = if (commentCount > 0) {
                            if (commentCount > 99) "99+" else commentCount.toString()
                        } else {
                            ""
                        }
                    }

                })
        RxBus.getInstance().bind(this, observable)
    }

    override fun createViewModel() = NewsViewModel(mContext)

    // Registers one observer per view-model stream. Each mutation observer hides the loading
    // indicator that was shown when its request was sent.
    override fun onViewModelReady() {
        super.onViewModelReady()

        observe(viewModel?.getNewsListLiveData(), object : DataCallback<List<NewsListEntity>?> {
            override fun onResult(data: List<NewsListEntity>?) {
                newsList.clear()
                DateUtils.addAllIfNotEmpty(newsList, data)
                setupRecycler(newsList)
            }
        })

        observe(viewModel?.getCarListLiveData(), object : DataCallback<List<CarListEntity>?> {
            override fun onResult(data: List<CarListEntity>?) {
                adapter?.setCarList(data)
            }
        })

        observe(viewModel?.commentListLiveData, object : DataCallback<List<CommentListEntity>?> {

            // Four cases. A page on load-more is appended. A first page replaces the list and
            // resets the footer. An empty load-more marks the end. An empty first page clears
            // comments and disables load-more, which also keeps loadComments blocked.
            override fun onResult(data: List<CommentListEntity>?) {
                if (data != null && data.isNotEmpty()) {
                    // Moves the cursor to the last comment received, so the next request continues
                    // after it.
                    page = data[data.size - 1].autoId
                    loadMoreAdapter?.setLoadMoreEnabled(true)
                    if (loadingMore) {
                        commentList.addAll(data)
                    } else {
                        commentList.clear()
                        commentList.addAll(data)
                        loadMoreAdapter?.setFooterState(0)
                    }
                    adapter?.bindComments(commentList)
                } else {
                    if (loadingMore) {
                        loadMoreAdapter?.setFooterState(1)
                    } else {
                        loadMoreAdapter?.setLoadMoreEnabled(false)
                        commentList.clear()
                        adapter?.bindComments(commentList)
                    }
                }
                loadingMore = false
            }

        })

        // On a null result the loading indicator is still hidden, but nothing is added.
        observe(viewModel?.commentLiveData, object : DataCallback<CommentListEntity> {
            override fun onResult(data: CommentListEntity?) {
                mActivity.hideLoading()
                commentList.add(0, data ?: return)
                adapter?.refreshComments()
            }
        })

        // The reply is attached to the first comment whose id matches postcommentid. If no comment
        // matches, or that comment has no reply list, nothing is added, but the list is still
        // refreshed.
        observe(viewModel?.replyLiveData, object : DataCallback<ReplyListEntity> {
            override fun onResult(data: ReplyListEntity?) {
                mActivity.hideLoading()
                data ?: return
                for (comment in commentList) {
                    if (comment.id == data.postcommentid) {
                        comment.rostReply?.add(data)
                        break
                    }
                }
                adapter?.refreshComments()
            }
        })

        // Removes only the first comment with a matching id. It uses the iterator so the removal
        // is allowed during iteration.
        observe(viewModel?.deleteCommentLiveData, object : DataCallback<String?> {
            override fun onResult(id: String?) {
                mActivity.hideLoading()
                val iterator = commentList.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().id == id) {
                        iterator.remove()
                        break
                    }
                }
                adapter?.refreshComments()
            }
        })

        // Searches the replies of every comment and stops at the first match. hasDeleted also
        // breaks the outer loop.
        observe(viewModel?.deleteReplyLiveData, object : DataCallback<String?> {
            override fun onResult(id: String?) {
                mActivity.hideLoading()
                var hasDeleted = false
                for (comment in commentList) {
                    val rostReply = comment.rostReply
                    if (rostReply != null && rostReply.isNotEmpty()) {
                        val iterator = rostReply.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().id == id) {
                                iterator.remove()
                                hasDeleted = true
                                break
                            }
                        }
                        if (hasDeleted) break
                    }
                }
                adapter?.refreshComments()
            }
        })

        // Shared by every request. Only a failure during load-more changes the footer (state 2),
        // and clearing loadingMore lets a later scroll retry.
        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(message: String?) {
                mActivity.hideLoading()
                if (loadingMore) {
                    loadMoreAdapter?.setFooterState(2)
                    loadingMore = false
                }
                ToastUtil.show(mContext, message)
            }
        })

    }

    companion object {

        /**
         * The bundle is expected to carry the article under "news", which initView reads.
         */
        fun newInstance(args: Bundle) = NewsDetailFragment().also { it.arguments = args }

    }

}
