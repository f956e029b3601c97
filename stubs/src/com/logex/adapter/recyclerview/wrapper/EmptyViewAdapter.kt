// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// a wrapper that shows an empty view while the inner adapter has no items.
package com.logex.adapter.recyclerview.wrapper

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

open class EmptyViewAdapter(context: Context?, adapter: RecyclerView.Adapter<*>?) : AdapterWrapper(context, adapter) {

    private var emptyLayoutId = 0

    fun setEmptyLayout(layoutId: Int) {
        emptyLayoutId = layoutId
        notifyDataSetChanged()
    }

    /** Called each time the empty view is shown. */
    open fun onBindEmptyView(view: View) {}

    override val trailingCount: Int
        get() = if (innerCount == 0 && emptyLayoutId != 0) 1 else 0

    override val showsEmptyView: Boolean
        get() = trailingCount == 1

    override fun extraType(position: Int) = typeBase

    override fun createExtraView(parent: ViewGroup, viewType: Int): View = inflate(parent, emptyLayoutId)

    override fun bindExtraView(view: View, viewType: Int) = onBindEmptyView(view)
}
