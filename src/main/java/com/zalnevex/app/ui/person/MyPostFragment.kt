/*
 * Lists posts with edit, delete and call actions in a pull-to-refresh RecyclerView. Paging works
 * as in the message list: refresh goes through resetPaging and scrolling goes through loadMore,
 * and both call MinePresenter.loadPosts with lastAutoId. A String event on RxBus can also restart
 * paging; the subscription is bound in subscribeEvents and released in onDestroyView. A delete
 * shows the activity's loading dialog and calls deletePost, and either the deleteDone observer or
 * the errorData observer hides that dialog again.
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
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.pullrefresh.listener.SimplePullRefreshListener
import com.logex.utils.ToastUtil
import com.logex.widget.MessageDialog
import com.zalnevex.app.adapter.PostListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.base.RxSubscriber
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.ui.cars.PostPubFragment
import kotlinx.android.synthetic.main.fragment_my_post.*

/**
 * 个人中心 我的信息
 */
class MyPostFragment : BaseListFragment<MinePresenter, PostListEntity, PostListAdapter>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_post
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        pr_layout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        pr_layout.setPullRefreshListener(object : SimplePullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Every String posted on RxBus reaches this subscriber after passing through
        // RxSchedulers.ioMain(), and the subscription is bound to this fragment so that unregister
        // can drop it.
        RxBus.getInstance().bind(this,
                RxBus.getInstance().toObservable(String::class.java)
                        .compose(RxSchedulers.ioMain())
                        .subscribeWith(object : RxSubscriber<String>() {
                            override fun onNext(action: String) {
                                // Only "refresh_post_list" does anything; all other strings are
                                // ignored.
                                when (action) {
                                    "refresh_post_list" -> {
                                        // Any sender of this string restarts paging from here, the
                                        // same as a manual pull.
                                        resetPaging()
                                    }
                                }
                            }
                        }))
    }

    override fun onItemsChanged(items: ArrayList<PostListEntity>) {
        // A null extraData marks the first delivery, when the whole adapter chain is built; later
        // deliveries only notify the wrapper and leave items unused.
        if (extraData == null) {
            extraData = PostListAdapter(mContext, items, R.layout.recycler_item_my_post)
            setupLayoutManager(rv_post_list, LinearLayoutManager.VERTICAL)
            val dataAdapter = object : EmptyViewAdapter(context, extraData) {
				override fun onBindEmptyView(view: View) {
					super.onBindEmptyView(view)
					val tvEmptyTitle = view.findViewById(R.id.tv_empty_title) as TextView
					tvEmptyTitle.text = "暂无记录"
				}
			}.apply { setEmptyLayout(R.layout.view_loading_data_empty) }

			// The load-more wrapper wraps the empty-view adapter, which wraps the post adapter,
			// and the RecyclerView gets only the outer wrapper.
			loadMoreWrapper = wrapWithLoadMore(dataAdapter)
            rv_post_list.adapter = loadMoreWrapper
            extraData?.setListener(object : PostListAdapter.PostMenuListener {
				override fun onEdit(item: PostListEntity) {
					// The item goes into the Bundle as a Parcelable, so PostListEntity has to stay
					// Parcelable for editing to work.
					val args = Bundle().apply {
						putInt("business_type", 1)
						putParcelable("post", item)
					}
					start(PostPubFragment.newInstance(args))
				}
				
                override fun onDelete(item: PostListEntity) {
					// Deleting needs a second confirmation, and only the positive button sends
					// deletePost with item.id.
					MessageDialog(context).builder()
							.setTitle("温馨提示")
							.setMessage("您确定要删除这条数据?")
							.setNegativeButton(getString(R.string.cancel), null)
							.setPositiveButton(getString(R.string.confirm)){
								// The loading dialog shown here is hidden by either deleteDone or
								// errorData.
								mActivity.showLoading()
								viewModel?.deletePost(item.id)
							}
							.show()
                }

                // phone may be null here, and it is shown and passed to the call unchanged.
                override fun onCall(phone: String?) {
					MessageDialog(context).builder()
							.setMessage(phone)
							.setNegativeButton(getString(R.string.cancel), null)
							.setPositiveButton("呼叫"){
								// The permission request runs only after the user confirms the
								// call.
								XXPermissions.with(mActivity)
										.permission(Manifest.permission.CALL_PHONE)
										.request(object : OnPermission {
											// On denial a further dialog explains why the
											// permission is needed and can open the app's
											// permission settings.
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
		// The base reset runs first, so the lastAutoId read here already reflects it.
		viewModel?.loadPosts(lastAutoId)
	}

	override fun loadMore() {
		super.loadMore()
		viewModel?.loadPosts(lastAutoId)
	}

    override fun createViewModel() = MinePresenter(mContext)

    override fun onViewModelReady() {
		super.onViewModelReady()
        
		// Any loadingData value only ends the refresh animation.
		observe(viewModel?.loadingData, object : DataCallback<Any> {
            override fun onResult(data: Any?) {
                pr_layout.finishRefresh()
            }
        })
        
		observe(viewModel?.posts, object : DataCallback<List<PostListEntity>> {
            override fun onResult(data: List<PostListEntity>?) {
                handleLoadResult(data)
            }
        })

        // A successful delete hides the loading dialog and shows a toast, and nothing here reloads
        // the list.
        observe(viewModel?.deleteDone, object : DataCallback<Any> {
            override fun onResult(data: Any?) {
                mActivity.hideLoading()
                ToastUtil.showToast(context, "删除成功")
            }
        })

        // One error handler serves refresh, paging and delete, so it clears both the loading
        // dialog and the refresh animation before showing the text.
        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(data: String?) {
                mActivity.hideLoading()
                pr_layout.finishRefresh()
                ToastUtil.showToast(context, data)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with subscribeEvents, so events stop reaching this fragment once its view is
        // gone.
        RxBus.getInstance().unregister(this)
    }
}
