/*
 * Supplies search title strings to BaseListAdapter: each position gets a freshly inflated view
 * showing its string, and the same string serves as the item's text.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lahuoshenche.app.R
import com.zalnevex.app.widget.BaseListAdapter

class SearchTitleAdapter(context: Context, data: ArrayList<String>, layoutId: Int)
    : BaseListAdapter<String>(context, data, layoutId) {

    override fun getView(position: Int): View {
        // No view is reused; each call inflates a new one.
        val view = inflater.inflate(layoutId, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_search_title)
        tvTitle.text = getItem(position)
        return view
    }

    override fun getItemText(position: Int): String {
        return getItem(position)
    }

}
