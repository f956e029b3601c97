/*
 * Base for the Mine tab's paged lists. Each subclass gives a title, the presenter holder to
 * observe, a row adapter and a load call, and this class wires them to the pull-to-refresh layout.
 * After the enter animation, autoRefresh fires the refresh listener, which calls resetPaging and
 * then load(lastAutoId); loadMore takes the same route. List results go to the base class's
 * handleLoadResult. onItemsChanged builds the adapter chain on its first call and only notifies it
 * afterwards.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ToastUtil
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.ObservableData
import com.zalnevex.app.model.MultiPageEntity
import kotlinx.android.synthetic.main.fragment_my_list.*

/**
 * A paged "my" list of the Mine tab (cars, videos, collections, records): title bar, pull to
 * refresh, load more and an empty view. After an action on a row the list reloads.
 */
abstract class MyListFragment<E : MultiPageEntity, A : RecyclerView.Adapter<*>> : BaseListFragment<MinePresenter, E, A>() {

    // Shown on the title bar in initView.
    abstract val pageTitle: String

    abstract fun createAdapter(items: ArrayList<E>): A

    /** The presenter's holder of this list. */
    abstract fun listData(presenter: MinePresenter): ObservableData<List<E>>

    // autoId is the base class's lastAutoId, read right after super.resetPaging or super.loadMore.
    // Each subclass forwards it to its own presenter call.
    abstract fun load(autoId: Int)

    override fun getLayoutId(): Int = R.layout.fragment_my_list

    override fun createViewModel() = MinePresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setTitle(pageTitle)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load starts here through the refresh listener rather than by calling load
        // directly, so the refresh header shows while it runs.
        pr_layout.autoRefresh()
    }

    override fun onItemsChanged(items: ArrayList<E>) {
        // extraData is null until the first call. Only then are the row adapter, layout manager,
        // empty view and load-more wrapper built and set on rv_list.
        if (extraData == null) {
            extraData = createAdapter(items)
            setupLayoutManager(rv_list, LinearLayoutManager.VERTICAL)
            loadMoreWrapper = wrapWithLoadMore(object : EmptyViewAdapter(context, extraData) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }.apply { setEmptyLayout(R.layout.view_loading_data_empty) })
            rv_list.adapter = loadMoreWrapper
        } else {
            // Later calls only notify the outermost wrapper, so the rows, the empty view and the
            // load-more footer redraw together.
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun resetPaging() {
        super.resetPaging()
        load(lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        load(lastAutoId)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        val presenter = viewModel ?: return
        // Each loadingData signal ends the refresh animation, whatever the list result was.
        observe(presenter.loadingData, DataCallback { pr_layout.finishRefresh() })
        observe(listData(presenter), DataCallback { handleLoadResult(it) })
        // After a row action, the presenter's message is shown and autoRefresh reloads through
        // onRefresh and resetPaging.
        observe(presenter.actionDone, DataCallback {
            ToastUtil.showToast(context, it)
            pr_layout.autoRefresh()
        })
        // Errors also end the refresh, so the layout does not stay in its refreshing state.
        observe(presenter.errorData, DataCallback {
            pr_layout.finishRefresh()
            ToastUtil.showToast(context, it)
        })
    }
}
