/*
 * Fills each message row with the sender phone, the creation date and the message body, taken
 * straight from MessageListEntity with no formatting and no click handling.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.lahuoshenche.app.R
import com.logex.adapter.list.CommonAdapter
import com.logex.adapter.list.base.BaseViewHolder
import com.zalnevex.app.model.MessageListEntity

/**
 * 我的消息列表
 */
class MessageListAdapter(context: Context, data: ArrayList<MessageListEntity>, layoutId: Int) : CommonAdapter<MessageListEntity>(context, data, layoutId) {

    /**
     * Values are passed through unchanged, so a null field is handed to setText as it is.
     */
    override fun convert(viewHolder: BaseViewHolder, item: MessageListEntity, position: Int) {

        viewHolder.setText(R.id.tv_user_phone, item.phone)
        viewHolder.setText(R.id.tv_create_date, item.createDate)
        viewHolder.setText(R.id.tv_msg_content, item.message)
    }
}
