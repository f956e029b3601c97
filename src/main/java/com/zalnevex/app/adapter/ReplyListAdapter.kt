/*
 * Renders each reply as one line with colored names, either "sender：text" or
 * "sender回复receiver：text", and forwards long presses on the whole row to a listener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.BaseAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.model.ReplyListEntity

class ReplyListAdapter(context: Context, data: ArrayList<ReplyListEntity>, layoutId: Int)
    : BaseAdapter<ReplyListEntity>(context, data, layoutId) {

    private var listener: ReplyLongClickListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: ReplyListEntity, i: Int) {
        val remarks = item.remarks
        // replytype 为 1 时只高亮发送者，否则高亮发送者和接收者
        if (item.replytype == 1) {
            val from = item.fromuserName ?: ""
            val content = "$from：$remarks"
            val sp = SpannableStringBuilder(content)
            val colorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary))
            // The span covers the name plus the full-width colon; for example, a sender "abc"
            // gives the range 0..4 over "abc：".
            sp.setSpan(colorSpan, 0, from.length + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            viewHolder.setText(R.id.tv_pub_content, sp)
        } else {
            val from = item.fromuserName ?: ""
            val to = item.touserName ?: ""
            val content = "${from}回复${to}：$remarks"
            val sp = SpannableStringBuilder(content)
            val colorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary))
            // A span object can be attached to a Spannable only once, and setting it again moves
            // it. Wrapping gives each range its own span while sharing the color.
            var wrapper = CharacterStyle.wrap(colorSpan)
            sp.setSpan(wrapper, 0, from.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            wrapper = CharacterStyle.wrap(colorSpan)
            // Skips the two-character "回复" and colors the receiver plus the colon; for a sender
            // "ab" and a receiver "cd" the range is 4..7, covering "cd：".
            sp.setSpan(wrapper, from.length + 2, from.length + 2 + to.length + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            viewHolder.setText(R.id.tv_pub_content, sp)
        }

        // 回复长按
        viewHolder.convertView.setOnLongClickListener(View.OnLongClickListener {
            // Returns false when no listener is set, so the long press is not consumed.
            return@OnLongClickListener listener?.onReplyLongClick(item) ?: false
        })
    }

    fun setListener(listener: ReplyLongClickListener) {
        this.listener = listener
    }

    interface ReplyLongClickListener {
        /**
         * 回复长按事件
         */
        fun onReplyLongClick(reply: ReplyListEntity): Boolean
    }
}
