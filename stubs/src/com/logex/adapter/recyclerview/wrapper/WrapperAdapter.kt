// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// a wrapper that adds a load-more footer (0 loading, 1 no more, 2 failed) and asks for the next page
// when the loading footer comes into view. No footer shows under an empty view.
package com.logex.adapter.recyclerview.wrapper

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class WrapperAdapter(context: Context?, adapter: RecyclerView.Adapter<*>?) : AdapterWrapper(context, adapter) {

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private val footerLayouts = IntArray(3)
    private var footerState = 0
    private var loadMoreEnabled = true
    private var onLoadMoreListener: OnLoadMoreListener? = null

    fun setLoadMoreView(layoutId: Int): WrapperAdapter = apply { footerLayouts[0] = layoutId }

    fun setNoMoreView(layoutId: Int): WrapperAdapter = apply { footerLayouts[1] = layoutId }

    fun setLoadFailedView(layoutId: Int): WrapperAdapter = apply { footerLayouts[2] = layoutId }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?): WrapperAdapter = apply { onLoadMoreListener = listener }

    /** 0 loading more, 1 no more, 2 failed. */
    fun setFooterState(state: Int) {
        footerState = state
        notifyDataSetChanged()
    }

    /** Without load more, no footer shows. */
    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
        notifyDataSetChanged()
    }

    override val trailingCount: Int
        get() = if (loadMoreEnabled && innerCount > 0 && !showsEmptyView && footerLayouts[footerState] != 0) 1 else 0

    override fun extraType(position: Int) = typeBase + footerState

    override fun createExtraView(parent: ViewGroup, viewType: Int): View = inflate(parent, footerLayouts[viewType - typeBase])

    override fun bindExtraView(view: View, viewType: Int) {
        if (viewType == typeBase) onLoadMoreListener?.onLoadMore()
    }
}
