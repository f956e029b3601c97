// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// the RecyclerView adapter over a list: one item layout bound by convert, item view delegates chosen per
// item, and an item click listener.
package com.logex.adapter.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.logex.adapter.recyclerview.base.ItemViewDelegate

abstract class CommonAdapter<T>(context: Context, private val data: List<T>, private val layoutId: Int) :
        RecyclerView.Adapter<BaseViewHolder>() {

    protected val mContext: Context = context

    private val delegates = ArrayList<ItemViewDelegate<T>>()
    private var onItemClickListener: OnItemClickListener.Listener? = null

    /** Binds an item to the adapter's own layout. */
    protected abstract fun convert(holder: BaseViewHolder, item: T, position: Int)

    /** Items that a delegate claims use its layout; the others use the adapter's own layout. */
    fun addItemViewDelegate(delegate: ItemViewDelegate<T>): CommonAdapter<T> {
        delegates.add(delegate)
        return this
    }

    /** The position given is the row's position in the RecyclerView (headers of a wrapper count). */
    fun setOnItemClickListener(listener: OnItemClickListener.Listener?) {
        onItemClickListener = listener
    }

    fun getItem(position: Int): T = data[position]

    override fun getItemCount(): Int = data.size

    // 0 is the adapter's own layout, i + 1 the delegate at i.
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return delegates.indexOfFirst { it.isForViewType(item, position) } + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layout = if (viewType == 0) layoutId else delegates[viewType - 1].getItemViewLayoutId()
        val holder = BaseViewHolder(mContext, LayoutInflater.from(mContext).inflate(layout, parent, false))
        holder.itemView.setOnClickListener { v ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val type = holder.itemViewType
        if (type == 0) convert(holder, data[position], position)
        else delegates[type - 1].convert(holder, data[position], position)
    }
}
