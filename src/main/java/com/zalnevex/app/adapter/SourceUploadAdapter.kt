/*
 * Shows uploaded photos plus an add button, sending add, tap and delete actions to one listener.
 * Each photo row loads its image from a fixed host plus the source path, shows the main-photo
 * label only for the selected entity, and wires tap and delete. An entity whose source_type is -1
 * is routed by the delegate registered in init to the footer layout, which only wires the add
 * button.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.logex.adapter.recyclerview.base.ItemViewDelegate
import com.zalnevex.app.model.SourceUpEntity

class SourceUploadAdapter(context: Context, data: ArrayList<SourceUpEntity>, layoutId: Int) : CommonAdapter<SourceUpEntity>(context, data, layoutId) {

    override fun convert(holder: BaseViewHolder, item: SourceUpEntity, position: Int) {
        holder.setImageUrl(R.id.iv_upload_photo, "http://www.truckapp.example/" + item.source_url, R.drawable.default_image_place)
        // Only the entity marked selected shows the main-photo label.
        holder.setVisible(R.id.tv_main_photo, item.isSelected)
        holder.setOnClickListener(R.id.iv_upload_photo, View.OnClickListener { listener?.onPhotoClick(item) })
        holder.setOnClickListener(R.id.iv_delete_photo, View.OnClickListener { listener?.onPhotoDelete(item) })
    }

    /**
     * Registered at construction, so any entry with source_type -1 in the data list renders as the
     * add button rather than as a photo.
     */
    init {
        addItemViewDelegate(object : ItemViewDelegate<SourceUpEntity> {

            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_upload_photo_footer
            }

            override fun convert(holder: BaseViewHolder, t: SourceUpEntity, position: Int) {
                bindAddButton(holder)
            }

            override fun isForViewType(entity: SourceUpEntity, position: Int): Boolean {
                return entity != null && entity.source_type == -1
            }
        })
    }

    private fun bindAddButton(holder: BaseViewHolder) {
        holder.setOnClickListener(R.id.iv_add_photo, View.OnClickListener {
            listener?.onAddPhoto()
        })
    }

    /**
     * Stays null until setListener is called, and every action is dropped until then.
     */
    private var listener: OnPhotoActionListener? = null

    interface OnPhotoActionListener {

        fun onAddPhoto()

        fun onPhotoDelete(entity: SourceUpEntity)

        fun onPhotoClick(entity: SourceUpEntity)
    }

    fun setListener(listener: OnPhotoActionListener) {
        this.listener = listener
    }
}
