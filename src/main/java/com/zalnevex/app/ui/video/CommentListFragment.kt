/*
 * Shows a topic's comments page by page and lets the user post comments, reply to comments or
 * replies, and delete their own entries. Each user action opens a dialog, shows a loading
 * indicator and calls VideoPresenter. Results come back through the subjects observed in
 * onViewModelReady. Those callbacks edit the shared items list and the title count, then call
 * onItemsChanged. The first onItemsChanged call builds the adapter chain, and later calls only
 * refresh it; resetPaging and loadMore request pages keyed by the base class's lastAutoId.
 */
package com.zalnevex.app.ui.video

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.utils.ToastUtil
import com.logex.widget.MessageDialog
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.CommentListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.model.CommentListEntity
import com.zalnevex.app.model.ReplyListEntity
import com.zalnevex.app.widget.CommentDialog
import kotlinx.android.synthetic.main.fragment_comment_list.*

class CommentListFragment : BaseListFragment<VideoPresenter, CommentListEntity, CommentListAdapter>(), View.OnClickListener {
    // Read from the arguments and passed to every list request, new comment and comment deletion.
    private var topicId: String? = null
    private var userId: String? = null
    // Starts from the comment_count argument, then goes up or down as add and delete results
    // arrive; the title is rebuilt from it each time.
    private var commentCount: Int = 0

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> pop()
            R.id.ll_comment_pub -> {
                CommentDialog(context).withDefaults()
                    .setTitle("发布评论")
                    .setOnSubmitListener(object : CommentDialog.OnSubmitListener {
                        override fun onSubmit(content: String) {
                            // This loading indicator is hidden only by a subject callback: the new
                            // comment arriving, or a message from errorData.
                            mActivity.showLoading()
                            // The created comment is not added here; it arrives through
                            // getCommentSubject, whose callback inserts it and bumps the count.
                            viewModel?.addComment(topicId, content)
                        }
                    })
                    .show()
            }
        }
    }

    // Needs the fragment to have arguments, because of the !! on the next line. A missing key
    // gives null for the strings and 0 for the count; comment_count 5 makes the title "5条评论".
    override fun initView(savedInstanceState: Bundle?) {
        val arguments = arguments!!
        topicId = arguments.getString("topic_id")
        userId = arguments.getString("user_id")
        commentCount = arguments.getInt("comment_count")

        tv_title.text = String.format("%s条评论", commentCount)
        iv_title_back.setOnClickListener(this)
        ll_comment_pub.setOnClickListener(this)
    }

    // Loads the first page only when the fragment is first shown lazily, not in initView.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        UserManager.hookClickListener(context, ll_comment_pub)
        resetPaging()
    }

    // Delegates to createPresenter, so that method is the single place the VideoPresenter is built
    // with mContext.
    override fun createViewModel(): VideoPresenter = createPresenter()

    // Registers every result and error callback; they run only after super.onViewModelReady has
    // finished.
    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.getCommentListSubject(), object : DataCallback<List<CommentListEntity>> {
            override fun onResult(list: List<CommentListEntity>?) {
                // The base class's handleLoadResult merges the page into items and decides whether
                // more pages remain.
                handleLoadResult(list)
            }
        })
        observe(viewModel?.getCommentSubject(), object : DataCallback<CommentListEntity> {
            override fun onResult(comment: CommentListEntity?) {
                mActivity.hideLoading()
                commentCount++
                tv_title.text = String.format("%s条评论", commentCount)
                // Index 0 puts the new comment at the top of the list.
                items.add(0, comment ?: return)
                onItemsChanged(items)
            }
        })
        observe(viewModel?.getReplySubject(), object : DataCallback<ReplyListEntity> {
            override fun onResult(reply: ReplyListEntity?) {
                mActivity.hideLoading()
                // Finds the parent comment whose id equals the reply's postcommentid, appends the
                // reply to its rostReply, and stops at the first match. If no comment matches, the
                // list is still refreshed unchanged.
                for (comment in items) {
                    if (comment.id == reply?.postcommentid) {
                        comment.rostReply?.add(reply ?: return)
                        break
                    }
                }
                onItemsChanged(items)
            }
        })
        observe(viewModel?.getCommentIdSubject(), object : DataCallback<String> {
            override fun onResult(id: String?) {
                mActivity.hideLoading()
                commentCount--
                tv_title.text = String.format("%s条评论", commentCount)
                // The explicit iterator lets the matching comment be removed during the loop
                // without a ConcurrentModificationException; only the first comment with that id
                // is removed.
                val iterator = items.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().id == id) {
                        iterator.remove()
                        break
                    }
                }
                onItemsChanged(items)
            }
        })
        observe(viewModel?.getReplyIdSubject(), object : DataCallback<String> {
            override fun onResult(id: String?) {
                mActivity.hideLoading()
                // Replies sit inside their comments, so this flag carries the inner break out to
                // the outer loop. The search ends after the first matching reply, and comments
                // with a null or empty rostReply are skipped.
                var isBreak = false
                for (comment in items) {
                    if (comment.rostReply != null && !comment.rostReply!!.isEmpty()) {
                        val listIterator = comment.rostReply!!.iterator()
                        while (listIterator.hasNext()) {
                            if (listIterator.next().id == id) {
                                listIterator.remove()
                                isBreak = true
                                break
                            }
                        }
                        if (isBreak) break
                    }
                }
                onItemsChanged(items)
            }
        })
        // Any presenter failure hides the loading indicator that the add or delete actions
        // started, and shows the message as a toast.
        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(message: String?) {
                mActivity.hideLoading()
                ToastUtil.show(context, message)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_comment_list

    protected fun createPresenter(): VideoPresenter = VideoPresenter(mContext)

    // extraData holds the CommentListAdapter, and null marks the first call, which builds the
    // whole adapter chain and its listeners exactly once.
    override fun onItemsChanged(items: ArrayList<CommentListEntity>) {
        if (extraData == null) {
            // The adapter is given the same items list that the callbacks mutate, so notifying the
            // outer wrapper is enough to show their edits.
            extraData = CommentListAdapter(mContext, items, R.layout.recycler_item_comment)
            setupLayoutManager(rv_comment_list, LinearLayoutManager.VERTICAL)
            // Wrapping order is CommentListAdapter inside EmptyViewAdapter inside the load-more
            // wrapper, and the RecyclerView is given only the outermost one.
            val emptyAdapter = object : EmptyViewAdapter(context, extraData as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(view: View) {
                    super.onBindEmptyView(view)
                    view.findViewById<TextView>(R.id.tv_empty_title).text = "暂无评论"
                }
            }
            emptyAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            loadMoreWrapper = wrapWithLoadMore(emptyAdapter)
            rv_comment_list.adapter = loadMoreWrapper

            // Tapping a comment opens a reply aimed at that comment's author. It only proceeds
            // when UserManager.requireLogin returns false.
            extraData?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    if (!UserManager.requireLogin(context)) {
                        val comment = extraData?.getItem(position)
                        CommentDialog(context).withDefaults()
                            .setTitle("回复@" + (if (comment != null) comment.userName else null))
                            .selectAll()
                            .setOnSubmitListener(object : CommentDialog.OnSubmitListener {
                                override fun onSubmit(content: String) {
                                    mActivity.showLoading()
                                    // Passes the comment id as both ids, the flag 1 and the
                                    // comment author's fromuid. onReplyClick passes postcommentid,
                                    // the reply's own id, the flag 0 and the reply author's
                                    // fromuid.
                                    viewModel?.addReply(
                                        if (comment != null) comment.id else null,
                                        if (comment != null) comment.id else null,
                                        1,
                                        if (comment != null) comment.fromuid else null,
                                        content
                                    )
                                }
                            }).show()
                    }
                }
            })
            extraData?.setListener(object : CommentListAdapter.CommentActionListener {
                override fun onReplyClick(reply: ReplyListEntity) {
                    if (!UserManager.requireLogin(context)) {
                        CommentDialog(context).withDefaults()
                            .setTitle("回复@" + reply.fromuserName)
                            .selectAll()
                            .setOnSubmitListener(object : CommentDialog.OnSubmitListener {
                                override fun onSubmit(content: String) {
                                    mActivity.showLoading()
                                    // The new reply comes back through getReplySubject and is
                                    // attached under the comment matching postcommentid.
                                    viewModel?.addReply(reply.postcommentid, reply.id, 0, reply.fromuid, content)
                                }
                            }).show()
                    }
                }

                // Returns true only when the delete dialog was shown; otherwise it returns false,
                // so the long click is reported as unhandled to the adapter.
                override fun onCommentLongClick(comment: CommentListEntity): Boolean {
                    var handled = false
                    if (!UserManager.requireLogin(context)) {
                        // Only the author of the comment may delete it
                        if (UserManager.getUserId() == comment.fromuid) {
                            handled = true
                            MessageDialog(context).builder()
                                .setTitle("温馨提示")
                                .setMessage("您确定要删除这条评论?")
                                .setNegativeButton(getString(R.string.cancel), null as View.OnClickListener?)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        mActivity.showLoading()
                                        // On success the presenter emits the deleted id through
                                        // getCommentIdSubject, which removes the comment and
                                        // lowers the count.
                                        viewModel?.deleteComment(topicId, comment.id)
                                    }
                                }).show()
                        }
                    }
                    return handled
                }

                override fun onReplyLongClick(reply: ReplyListEntity): Boolean {
                    var handled = false
                    if (!UserManager.requireLogin(context)) {
                        // Only the author of the reply may delete it
                        if (UserManager.getUserId() == reply.fromuid) {
                            handled = true
                            MessageDialog(context).builder()
                                .setTitle("温馨提示")
                                .setMessage("您确定要删除这条回复?")
                                .setNegativeButton(getString(R.string.cancel), null as View.OnClickListener?)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        mActivity.showLoading()
                                        // No topicId is sent for replies; the removed id comes
                                        // back through getReplyIdSubject, which searches every
                                        // comment's replies.
                                        viewModel?.deleteReply(reply.id)
                                    }
                                }).show()
                        }
                    }
                    return handled
                }
            })
        } else {
            // Later calls only notify the outermost wrapper, so that its empty-view and load-more
            // rows stay in step with the shared list.
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    // super runs first so that the lastAutoId sent reflects the paging state after the base class
    // resets it.
    override fun resetPaging() {
        super.resetPaging()
        viewModel?.getCommentList(topicId, lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        // Requests the page after lastAutoId as updated by super.loadMore; the results arrive
        // through getCommentListSubject.
        viewModel?.getCommentList(topicId, lastAutoId)
    }

    companion object {
        /**
         * args should hold topic_id, user_id and comment_count, which initView reads; arguments
         * must be set, since initView dereferences them with !!.
         */
        fun newInstance(args: Bundle): CommentListFragment {
            val fragment = CommentListFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
