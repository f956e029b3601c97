/*
 * Shows a paged news list under a six-column grid of news categories, and manages video playback
 * in its rows. The first lazy init asks HomePresenter for the categories and starts a refresh.
 * Each pull refresh runs resetPaging, which asks for a page using the current postType, orderType
 * and lastAutoId. Pages come back through the observed newsList, go to handleLoadResult and then
 * to onItemsChanged. Clicking a category changes the filters and refreshes the list. Video
 * playback pauses and resumes with the page's visibility, and it is released when the view is
 * destroyed and when a row scrolls off screen.
 */
package com.zalnevex.app.ui.index

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.pullrefresh.PullRefreshLayout
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ToastUtil
import com.logex.videoplayer.JCVideoPlayer
import com.zalnevex.app.DateUtils
import com.zalnevex.app.adapter.NewsListAdapter
import com.zalnevex.app.adapter.NewsTypeAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.NewsTypeEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.news.NewsDetailFragment
import com.zalnevex.app.widget.FlingAppBarLayout

class NewsFragment : BaseListFragment<HomePresenter, NewsListEntity, NewsListAdapter>() {

    /**
     * Sent to loadNewsList as-is; null means no type filter, and the combined category resets it
     * to null.
     */
    private var postType: Int? = null
    /**
     * Starts at 1, and only the combined category assigns it (again to 1); clicking any other
     * category leaves it unchanged.
     */
    private var orderType: Int? = 1

    override fun initView(savedInstanceState: Bundle?) {
        // Pulling down restarts paging, and resetPaging also sends the request for the first page.
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })

        view!!.findViewById<FlingAppBarLayout>(R.id.appbar_layout)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                    view?.findViewById<PullRefreshLayout>(R.id.pr_layout)?.let {
                        // Refresh is allowed only while the offset is 0, with the app bar fully
                        // expanded; a collapsed bar (offset such as -120) turns refresh off, so
                        // dragging down scrolls the bar instead of triggering a refresh.
                        it.isEnabled = offset >= 0
                    }
                }
            })
    }

    /**
     * One list instance is kept for the whole lifetime and refilled on each newsTypes result, so
     * the adapter built from it sees new contents after a notify.
     */
    private val typeList: ArrayList<NewsTypeEntity> = arrayListOf()
    private var newsTypeAdapter: NewsTypeAdapter? = null
    private var selectedType: NewsTypeEntity? = null
    private fun initTypeAdapter(typeList: ArrayList<NewsTypeEntity>) {
        // The adapter and its click handler are wired only once; later category results only
        // redraw, because the adapter already holds this same typeList.
        if (newsTypeAdapter == null) {
            newsTypeAdapter = NewsTypeAdapter(mContext, typeList, R.layout.recycler_item_news_type)

            val layoutManager = GridLayoutManager(context, 6)

            view!!.findViewById<RecyclerView>(R.id.rv_news_type).layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(R.id.rv_news_type).adapter = newsTypeAdapter
            newsTypeAdapter?.setOnItemClickListener { vh, position ->
                val entity = newsTypeAdapter?.getItem(position)

                // Single selection: the old entry is unmarked before the new one is marked, and
                // one notifyDataSetChanged redraws both rows.
                selectedType?.isSelected = false
                entity?.isSelected = true
                selectedType = entity
                newsTypeAdapter?.notifyDataSetChanged()
                // The combined category clears the type filter and resets the order to 1; any
                // other category changes only postType, and a null entry also sets postType to
                // null through the safe call.
                if (entity?.iszonghe == 1) {
                    postType = null
                    orderType = 1
                } else
                    postType = entity?.postType
                // Starts a refresh so the list is loaded again with the filters just set.
                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
            }
        } else {
            newsTypeAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removes the VideoDetachListener added in onItemsChanged, then stops every player.
        view!!.findViewById<RecyclerView>(R.id.rv_news_list).clearOnChildAttachStateChangeListeners()
        //释放所有
        JCVideoPlayer.releaseAllVideos()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Categories and the first page are requested together, on first lazy init only.
        viewModel?.loadNewsTypes()
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        //如果页面不可见则暂停播放
        JCVideoPlayer.goOnPlayOnPause()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        //如果页面可见且之前已经播放则重新开始播放
        JCVideoPlayer.goOnPlayOnResume()
    }

    override fun createViewModel(): HomePresenter {
        return HomePresenter(mContext)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        viewModel.let {
            observe(it?.loadingData, object : DataCallback<Any?> {
                override fun onResult(obj: Any?) {
                    // Any loadingData emission ends the refresh spinner.
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                }
            })
            observe(it?.newsTypes, object : DataCallback<Any?> {
                override fun onResult(obj: Any?) {
                    // The first category is pre-selected, so it starts highlighted before any
                    // click; an empty result selects nothing here.
                    val list = obj as List<NewsTypeEntity>
                    typeList.clear()
                    DateUtils.addAllIfNotEmpty(typeList, list)
                    if (typeList.isNotEmpty()) {
                        val newsTypeEntity = typeList[0]
                        newsTypeEntity.isSelected = true
                        selectedType = newsTypeEntity
                    }
                    initTypeAdapter(typeList)
                }
            })
            observe(it?.newsList, object : DataCallback<Any?> {
                override fun onResult(obj: Any?) {
                    handleLoadResult(obj as List<NewsListEntity>)
                }
            })
            observe(it?.errorData, object : DataCallback<String> {
                override fun onResult(message: String?) {
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                    // On error the spinner stops, the load-more footer switches to its failed
                    // state, and the message is shown as a toast.
                    showFailedFooter(loadMoreWrapper)
                    ToastUtil.showToast(context, message)
                }
            })
        }
    }

    /**加载列表成功后处理列表数据使用*/
    override fun onItemsChanged(items: ArrayList<NewsListEntity>) {
        // Built on the first result only; later pages just notify the wrapper around extraData.
        if (extraData == null) {
            extraData = NewsListAdapter(mContext, items, R.layout.recycler_item_news_single)
            setupLayoutManager(view!!.findViewById<RecyclerView>(R.id.rv_news_list), LinearLayoutManager.VERTICAL)

            // The adapters nest inside each other: NewsListAdapter inside an EmptyViewAdapter with
            // the empty layout, inside the load-more wrapper, and the RecyclerView gets the
            // outermost one.
            loadMoreWrapper = wrapWithLoadMore(object : EmptyViewAdapter(context, extraData) {
                override fun onBindEmptyView(empty: View) {
                    super.onBindEmptyView(empty)
                    val tvTitle: TextView = empty.findViewById(R.id.tv_empty_title) as TextView
                    tvTitle.text = "暂无数据"
                }
            }.apply {
                setEmptyLayout(R.layout.view_loading_data_empty)
            })

            view!!.findViewById<RecyclerView>(R.id.rv_news_list).adapter = loadMoreWrapper
            // Rows that scroll off screen have their video player released.
            view!!.findViewById<RecyclerView>(R.id.rv_news_list).addOnChildAttachStateChangeListener(VideoDetachListener())

            extraData?.setOnItemClickListener { _, position ->
                val item = extraData?.getItem(position)
                val bundle = Bundle()
                // The clicked item goes to the detail page as a Parcelable under the key "news",
                // and the page is opened through an RxBus StartBrotherEvent rather than directly.
                bundle.putParcelable("news", item)
                RxBus.getInstance().post(StartBrotherEvent(NewsDetailFragment.newInstance(bundle)))
            }
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    override fun resetPaging() {
        super.resetPaging()
        // super runs first, so the lastAutoId sent is the value after the base class's reset step.
        viewModel?.loadNewsList(postType, orderType, lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        // Same request as resetPaging, with the lastAutoId left by the base loadMore.
        viewModel?.loadNewsList(postType, orderType, lastAutoId)
    }

    companion object {

        /**
         * The caller's bundle becomes the fragment arguments before the fragment is returned.
         */
        fun newInstance(args: Bundle): NewsFragment {
            val fragment = NewsFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
