/*
 * Lists the chosen parameters, each row showing a name and a delete icon; tapping the icon passes
 * that row's entity to the delete listener, and the adapter itself does not remove anything from
 * its list.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.SelectParamEntity

class SelectParamAdapter(context: Context, list: java.util.ArrayList<SelectParamEntity>,
    layoutId: Int) : CommonAdapter<SelectParamEntity>(context, list, layoutId) {

  override fun convert(holder: BaseViewHolder, item: SelectParamEntity, position: Int) {
    holder.setText(R.id.tv_parameter_name, item.name)
    holder.setOnClickListener(R.id.iv_delete_item, View.OnClickListener {
      // With no listener set, taps on the delete icon do nothing.
      listener?.onDelete(item)
    })
  }

  private var listener: OnParamDeleteListener? = null

  interface OnParamDeleteListener {

    fun onDelete(entity: SelectParamEntity)
  }

  fun setListener(listener: OnParamDeleteListener) {
    this.listener = listener
  }
}
