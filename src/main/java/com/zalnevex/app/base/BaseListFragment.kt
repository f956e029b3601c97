/*
 * Base for paged list screens built on MVVMFragment. It keeps the shown items and wraps a
 * RecyclerView adapter so a footer triggers loadMore. The loading flag decides whether
 * handleLoadResult replaces the list or appends to it. loadMore sets the flag and only resetPaging
 * clears it, so a subclass must call resetPaging before asking for a first page again.
 */
package com.zalnevex.app.base

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.wrapper.WrapperAdapter
import com.logex.pullrefresh.PullRefreshLayout
import com.logex.utils.Logger
import com.zalnevex.app.model.MultiPageEntity

abstract class BaseListFragment<T : BasePresenter, E : MultiPageEntity, A> : MVVMFragment<T>() {

    /**
     * The list the subclass adapter shows: handleLoadResult replaces it for a first page and
     * appends to it for later pages.
     */
    protected val items = ArrayList<E>()

    protected var extraData: A? = null

    /**
     * autoId of the last item of the latest non-empty page. loadMore logs it as the point to load
     * after, and resetPaging puts it back to 0.
     */
    protected var lastAutoId = 0

    protected var loadMoreWrapper: WrapperAdapter? = null

    private var loading: Boolean = false
    private var viewCache2: HashMap<Int, View?>? = null

    /**
     * Footer layouts map to setFooterState values: 0 means more can load, 1 means no more, 2 means
     * the load failed.
     */
    protected fun <VH : RecyclerView.ViewHolder> wrapWithLoadMore(adapter: RecyclerView.Adapter<VH>?): WrapperAdapter {
        return WrapperAdapter(mContext, adapter)
                .setLoadMoreView(R.layout.view_load_more_footer)
                .setNoMoreView(R.layout.view_empty_more_footer)
                .setLoadFailedView(R.layout.view_load_failed_footer)
                .setOnLoadMoreListener(object : WrapperAdapter.OnLoadMoreListener {
                    override fun onLoadMore() {
                        // The network's first page is still coming after the cached one: nothing to follow yet
                        if (refreshLayout()?.isRefreshing() == true) return
                        loadMore()
                    }
                })
    }

    private fun refreshLayout() = view?.findViewById<PullRefreshLayout>(R.id.pr_layout)

    /** Reloads from the first page, also while a refresh is running (autoRefresh then does nothing). */
    protected fun reload() {
        val layout = refreshLayout() ?: return
        // While a refresh runs, autoRefresh would do nothing, so the paging state is reset
        // directly instead.
        if (layout.isRefreshing()) resetPaging() else layout.autoRefresh()
    }


    //recycle view
    protected fun setupLayoutManager(rv: RecyclerView, orientation: Int) {
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = orientation
        rv.layoutManager = linearLayoutManager
    }

    protected open fun showLoadMoreFooter(loadMoreWrapper: WrapperAdapter?) {
        loadMoreWrapper?.setFooterState(0)
    }

    protected open fun onItemsChanged(items: ArrayList<E>) {

    }

    protected fun handleLoadResult(newItems: List<E>?) {
        if (newItems != null && !newItems.isEmpty()) {
            // Records the last item's autoId, whatever the mode, so the next loadMore starts after
            // it.
            lastAutoId = newItems[newItems.size - 1].autoId
            if (loading) {
                items.addAll(newItems)
            } else {
                items.clear()
                items.addAll(newItems)
                showLoadMoreFooter(loadMoreWrapper)
            }
            onItemsChanged(items)
        } else {
            if (loading) {
                showEmptyFooter(loadMoreWrapper)
            } else {
                items.clear()
                onItemsChanged(items)
            }
        }
    }

    /**
     * Caches lookups by id. A stored null counts as a miss, so an id not found is looked up again
     * next time.
     */
    override fun findView(viewId: Int): View? {
        if (viewCache2 == null) {
            viewCache2 = HashMap()
        }
        var view: View? = viewCache2!![viewId]
        if (view == null) {
            if (this.view == null) {
                view = null
            } else {
                view = this.view!!.findViewById(viewId)
                viewCache2!!.put(viewId, view)
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the cache so views from a destroyed hierarchy are not handed out after the view
        // is created again.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }

    protected fun showFailedFooter(loadMoreWrapper: WrapperAdapter?) {
        loadMoreWrapper?.setFooterState(2)
    }

    protected open fun showEmptyFooter(loadMoreWrapper: WrapperAdapter?) {
        loadMoreWrapper?.setFooterState(1)
    }

    protected open fun resetPaging() {
        loading = false
        lastAutoId = 0
    }

    protected open fun loadMore() {
        loading = true
        Logger.d("正在加载第: $lastAutoId" + "下的数据.........")
    }


}
