/*
 * Binds a comment row with its author, content and date, plus a nested list of its replies. Taps
 * and long presses on replies, and long presses on the comment row, are all forwarded to one
 * CommentActionListener. When no listener is set, long presses return false and are not consumed.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.DateUtils
import com.zalnevex.app.model.CommentListEntity
import com.zalnevex.app.model.ReplyListEntity

class CommentListAdapter(context:Context, data:ArrayList<CommentListEntity>, layoutId:Int):
        CommonAdapter<CommentListEntity>(context, data, layoutId) {

    private var listener:CommentActionListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: CommentListEntity, position: Int) {
        viewHolder.setAvatarUrl(R.id.iv_user_avatar, item.userLogo, R.drawable.default_image_place)
        viewHolder.setText(R.id.tv_user_name, item.userName)
        viewHolder.setText(R.id.tv_pub_content, item.remarks)
        // The raw createDate string is parsed first and then reformatted for display.
        viewHolder.setText(R.id.tv_pub_date, DateUtils.formatDate(DateUtils.parseDate(item.createDate)))

        val data = item.rostReply
        val recyclerView = viewHolder.getView(R.id.rv_reply_list) as RecyclerView
        // A new ReplyListAdapter and layout manager are built on every bind, because the row view
        // may be recycled from another comment.
        if(data != null && data.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            // The inner list sits inside the scrolling outer list, so its own nested scrolling is
            // turned off.
            recyclerView.isNestedScrollingEnabled = false
            val adapter = ReplyListAdapter(mContext, data, R.layout.recycler_item_reply)
            val layoutManager:LinearLayoutManager? = LinearLayoutManager(mContext)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    val entity = adapter.getItem(position)
                    listener?.onReplyClick(entity)
                }
            })
            
            adapter.setListener(object : ReplyListAdapter.ReplyLongClickListener {
                override fun onReplyLongClick(item: ReplyListEntity): Boolean {
                    return listener?.onReplyLongClick(item) ?: false
                }
            })
        } else {
            // The list must be hidden here, not just left alone, because a recycled row could
            // otherwise still show the replies of an earlier comment.
            recyclerView.visibility = View.GONE
        }
        
        // The listener is set again on each bind so it captures the current item, not one from an
        // earlier use of this view.
        viewHolder.convertView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return listener?.onCommentLongClick(item) ?: false
            }
        })
    }

    fun setListener(listener:CommentActionListener) {
        this.listener = listener
    }

    interface CommentActionListener {
        fun onCommentLongClick(comment:CommentListEntity):Boolean
        fun onReplyClick(reply: ReplyListEntity)
        fun onReplyLongClick(reply: ReplyListEntity):Boolean
    }
}
