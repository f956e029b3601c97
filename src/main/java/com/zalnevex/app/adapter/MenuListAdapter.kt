/*
 * Fills a menu row with an icon and a title, taking the icon from a local resource or from a
 * remote url.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.lahuoshenche.app.R
import com.logex.adapter.list.BaseAdapter
import com.logex.adapter.list.holder.BaseViewHolder
import com.zalnevex.app.model.MenuListEntity

/**
 * 列表adapter
 */
class MenuListAdapter(context: Context, items: ArrayList<MenuListEntity>, layoutId: Int) : BaseAdapter<MenuListEntity>(context, items, layoutId) {

    override fun convert(viewHolder: BaseViewHolder, menuListEntity: MenuListEntity, position: Int) {
        // With no imgurl, the row uses the local drawable id in image; otherwise the url is loaded
        // with a placeholder while it loads.
        if (menuListEntity.imgurl == null) {
            viewHolder.setImageResource(R.id.iv_menu_image, menuListEntity.image)
        } else {
            viewHolder.setImageUrl(R.id.iv_menu_image, menuListEntity.imgurl, R.drawable.default_image_place)
        }
        viewHolder.setText(R.id.tv_menu_title, menuListEntity.name)// 更新标题
    }
}
