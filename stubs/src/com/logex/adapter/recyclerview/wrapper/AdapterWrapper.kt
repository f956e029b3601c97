// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// the common part of the wrappers: the inner adapter's rows with extra rows before and after them.
package com.logex.adapter.recyclerview.wrapper

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class AdapterWrapper internal constructor(private val context: Context?, adapter: RecyclerView.Adapter<*>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val inner = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?

    /** This wrapper's own view types are typeBase + 0..999, apart from any other wrapper's. */
    internal val typeBase = nextTypeBase.also { nextTypeBase += 1000 }

    internal val innerCount: Int
        get() = inner?.itemCount ?: 0

    /** True while an EmptyViewAdapter inside shows its empty view. */
    internal open val showsEmptyView: Boolean
        get() = (inner as? AdapterWrapper)?.showsEmptyView == true

    internal open val headerCount: Int
        get() = 0

    internal abstract val trailingCount: Int

    /** The view type of the extra row at position. */
    internal abstract fun extraType(position: Int): Int

    internal abstract fun createExtraView(parent: ViewGroup, viewType: Int): View

    internal open fun bindExtraView(view: View, viewType: Int) {}

    init {
        // Changes notified on the inner adapter show through the wrapper.
        inner?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyDataSetChanged()
        })
    }

    internal fun inflate(parent: ViewGroup, layoutId: Int): View =
            LayoutInflater.from(context ?: parent.context).inflate(layoutId, parent, false)

    private fun isExtra(position: Int) = position < headerCount || position >= headerCount + innerCount

    override fun getItemCount(): Int = headerCount + innerCount + trailingCount

    override fun getItemViewType(position: Int): Int =
            if (isExtra(position)) extraType(position) else inner!!.getItemViewType(position - headerCount)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType < typeBase || viewType >= typeBase + 1000) return inner!!.onCreateViewHolder(parent, viewType)
        val view = createExtraView(parent, viewType)
        // A view inflated without a parent (a header) takes the full width.
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isExtra(position)) bindExtraView(holder.itemView, holder.itemViewType)
        else inner!!.onBindViewHolder(holder, position - headerCount)
    }

    // In a grid the extra rows take the full width.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        inner?.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            val innerLookup = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                        if (isExtra(position)) manager.spanCount else innerLookup.getSpanSize(position - headerCount)
            }
        }
    }

    private companion object {
        var nextTypeBase = 1_000_000
    }
}
