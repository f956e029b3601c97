// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// a layout and binding that a CommonAdapter uses for the items it claims.
package com.logex.adapter.recyclerview.base

interface ItemViewDelegate<T> {

    fun getItemViewLayoutId(): Int

    fun isForViewType(item: T, position: Int): Boolean

    fun convert(holder: BaseViewHolder, t: T, position: Int)
}
