// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// a wrapper that shows header views before and footer views after the inner adapter's rows.
package com.logex.adapter.recyclerview.wrapper

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

open class HeaderFooterAdapter(context: Context?, adapter: RecyclerView.Adapter<*>?) : AdapterWrapper(context, adapter) {

    private val headers = ArrayList<View>()
    private val footers = ArrayList<View>()

    fun addHeader(view: View) {
        headers.add(view)
        notifyDataSetChanged()
    }

    fun addFooter(view: View) {
        footers.add(view)
        notifyDataSetChanged()
    }

    override val headerCount: Int
        get() = headers.size

    override val trailingCount: Int
        get() = footers.size

    // Headers are typeBase + index, footers typeBase + 500 + index.
    override fun extraType(position: Int) =
            if (position < headers.size) typeBase + position else typeBase + 500 + position - headers.size - innerCount

    override fun createExtraView(parent: ViewGroup, viewType: Int): View {
        val index = viewType - typeBase
        return if (index < 500) headers[index] else footers[index - 500]
    }
}
