/*
 * Shows a paged message list in a pull-to-refresh RecyclerView, and tapping a message opens a
 * dialog that can call its phone number. A refresh, whether automatic after the enter animation or
 * a manual pull, goes through resetPaging, and scrolling to the end goes through loadMore; both
 * ask MinePresenter.fetchMessages for the page at lastAutoId. Results arrive through the messages
 * observer and go to handleLoadResult. onItemsChanged builds the adapter chain only once, kept in
 * extraData and loadMoreWrapper, and later calls only notify the wrapper.
 */
package com.zalnevex.app.ui.person

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.pullrefresh.listener.SimplePullRefreshListener
import com.logex.utils.ToastUtil
import com.logex.widget.MessageDialog
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.MessageListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.model.MessageListEntity
import kotlinx.android.synthetic.main.fragment_my_message.*

/**
 * 个人中心 我的消息
 */
class MyMessageFragment : BaseListFragment<MinePresenter, MessageListEntity, MessageListAdapter>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_message
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Starting the refresh here rather than in initView holds back the first load until the
        // enter animation has ended.
        pr_layout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        pr_layout.setPullRefreshListener(object : SimplePullRefreshListener() {
            override fun onRefresh() {
            	super.onRefresh()
           		// The pull goes through resetPaging so the base reset runs before fetchMessages
           		// reads lastAutoId.
           		resetPaging()
            }
        })
    }

     override fun onItemsChanged(items: ArrayList<MessageListEntity>) {
        // A null extraData marks the first delivery, which builds the adapter, layout manager,
        // empty view and load-more wrapper around items; the else branch only notifies the wrapper
        // and does not use items.
        if (extraData == null) {
        	extraData = MessageListAdapter(mContext, items, R.layout.recycler_item_my_message)
			setupLayoutManager(rv_msg_list, LinearLayoutManager.VERTICAL)
			
			// 设置内容为空页面
			val emptyViewAdapter = object : EmptyViewAdapter(context, extraData) {
				override fun onBindEmptyView(view: View) {
					super.onBindEmptyView(view)
					val tvEmptyTitle = view.findViewById(R.id.tv_empty_title) as TextView
					tvEmptyTitle.text = "暂无数据"
				}
			}.apply { setEmptyLayout(R.layout.view_loading_data_empty) }
			
			// The layers nest as data adapter inside the empty-view adapter inside the load-more
			// wrapper, and only the outermost is set on the RecyclerView.
			loadMoreWrapper = wrapWithLoadMore(emptyViewAdapter)
            
			rv_msg_list.adapter = loadMoreWrapper

			extraData?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                
					// When requireLogin returns true the tap ends here, so no dialog opens.
					if (UserManager.requireLogin(context)) {
						return
					}
					// If the item or its phone is null, the fallback string is both shown in the
					// dialog and passed to the call.
					val phone = extraData?.getItem(position)?.phone ?: "未知"
					MessageDialog(context).builder()
								.setMessage(phone)
								.setNegativeButton(getString(R.string.cancel), null)
								.setPositiveButton("呼叫"){
									// The CALL_PHONE permission is asked for only after the user
									// confirms the call, not on the tap itself.
									XXPermissions.with(mActivity)
										.permission(Manifest.permission.CALL_PHONE)
										.request(object : OnPermission {
											// On denial a second dialog explains the need and
											// offers to open the app's permission settings.
											override fun noPermission(denied: MutableList<String>, quick: Boolean) {
												MessageDialog(context).builder()
														.setTitle("温馨提示")
														.setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
														.setNegativeButton(getString(R.string.cancel), null)
														.setPositiveButton("带我去设置"){XXPermissions.gotoPermissionSettings(context)}
														.show()
											}
											override fun hasPermission(granted: MutableList<String>, quick: Boolean) {
												ToastUtil.callPhone(context, phone)
											}
										})
								}
								.show()
				}
        	})
            
        } else {
			loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun resetPaging() {
		super.resetPaging()
		viewModel?.fetchMessages(lastAutoId)
	}

	override fun loadMore() {
		super.loadMore()
		viewModel?.fetchMessages(lastAutoId)
	}

    override fun createViewModel() = MinePresenter(mContext)
	
    override fun onViewModelReady() {
		super.onViewModelReady()
        
		// Any value on loadingData only stops the refresh animation, and its content is ignored.
		observe(viewModel?.loadingData, object : DataCallback<Any> {
            override fun onResult(data: Any?) {
                pr_layout.finishRefresh()
            }
        })
        
		observe(viewModel?.messages, object : DataCallback<List<MessageListEntity>> {
            override fun onResult(data: List<MessageListEntity>?) {
               handleLoadResult(data)
            }
        })
        
		observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(data: String?) {
				// The failed request may have been a refresh or an action that showed the loading
				// dialog, so both indicators are cleared before the message is toasted.
				mActivity.hideLoading()
                pr_layout.finishRefresh()
                ToastUtil.showToast(context, data)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
