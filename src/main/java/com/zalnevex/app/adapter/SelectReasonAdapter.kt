/*
 * Supplies the rows of a reason picker, each a newly inflated layout whose text view shows the
 * reason string; getItemText returns the same string for the base list adapter.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lahuoshenche.app.R
import com.zalnevex.app.widget.BaseListAdapter

class SelectReasonAdapter(context: Context, data: ArrayList<String>, layoutId: Int) : BaseListAdapter<String>(context, data, layoutId) {

  override fun getView(position: Int): View {
    // A fresh view is inflated on every call, with no parent, and no earlier view is reused.
    var contentView = inflater.inflate(layoutId, null)
    val tvReason = contentView.findViewById<TextView>(R.id.tv_select_reason)
    tvReason.text = getItem(position)
    return contentView

  }

  override fun getItemText(position: Int): String {
    return getItem(position)
  }
}
