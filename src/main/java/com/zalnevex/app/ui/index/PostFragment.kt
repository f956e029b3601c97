/*
 * Shows a paged list of posts with a publish button. The first lazy init and each pull refresh go
 * through resetPaging to HomePresenter.loadPostList(lastAutoId). Pages arrive through the observed
 * postList, go to handleLoadResult and then to onItemsChanged, which builds the adapter chain the
 * first time. Each row's call action runs a chain of steps: a login check, a dialog to confirm the
 * number, a CALL_PHONE permission request, and then either dialing or a dialog that points to the
 * app's permission settings.
 */
package com.zalnevex.app.ui.index

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.pullrefresh.PullRefreshLayout
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ToastUtil
import com.logex.widget.MessageDialog
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.PostListAdapter2
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.model.PostListEntity

class PostFragment : BaseListFragment<HomePresenter, PostListEntity, PostListAdapter2>() {

    companion object {

        /**
         * Gives the fragment an empty Bundle as its arguments, so the arguments are never null.
         */
        fun newInstance(): PostFragment {
            val args = Bundle()
            val fragment = PostFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first list load happens here, when the page is first lazily initialised.
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Each pull refresh restarts paging, and resetPaging also sends the request.
                resetPaging()
            }
        })

        view!!.findViewById<Button>(R.id.btn_post_publish).setOnClickListener(PublishClickListener)
    }

    override fun createViewModel(): HomePresenter {
        return HomePresenter(mContext)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        viewModel.let {
            observe(it?.loadingData, object : DataCallback<Any?> {
                override fun onResult(obj: Any?) {
                    // Any loadingData emission stops the refresh spinner.
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                }
            })
            observe(it?.postList, object : DataCallback<Any?> {
                override fun onResult(obj: Any?) {
                    // The result is cast to a list of posts without a check before it goes to the
                    // base class's handling.
                    handleLoadResult(obj as List<PostListEntity>)
                }
            })
            observe(it?.errorData, object : DataCallback<String> {
                override fun onResult(message: String?) {
                    // Errors only stop the spinner and show a toast; the load-more footer is not
                    // switched to a failed state.
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                    ToastUtil.showToast(context, message)
                }
            })
        }
    }

    /**加载列表成功后处理列表数据使用*/
    override fun onItemsChanged(items: ArrayList<PostListEntity>) {
        if (extraData == null) {
            // Runs only for the first result; later pages just redraw through loadMoreWrapper.
            extraData = PostListAdapter2(mContext, items, R.layout.recycler_item_post_buy)
            setupLayoutManager(view!!.findViewById<RecyclerView>(R.id.rv_post_list), LinearLayoutManager.VERTICAL)

            // The adapters nest inside each other: PostListAdapter2 inside an EmptyViewAdapter
            // with the empty layout, inside the load-more wrapper; the RecyclerView gets the
            // outermost one.
            loadMoreWrapper = wrapWithLoadMore(object : EmptyViewAdapter(context, extraData) {
                override fun onBindEmptyView(empty: View) {
                    super.onBindEmptyView(empty)
                    val tvTitle: TextView = empty.findViewById(R.id.tv_empty_title) as TextView
                    tvTitle.text = "暂无数据"
                }
            }.apply {
                setEmptyLayout(R.layout.view_loading_data_empty)
            })

            view!!.findViewById<RecyclerView>(R.id.rv_post_list).adapter = loadMoreWrapper
            // The call listener is set once, in this first-result branch, and stays on the same
            // adapter for later pages.
            extraData?.setListener(object : PostListAdapter2.PhoneCallListener {
                override fun onCall(phone: String?) {
                    //判断是否登录
                    if (!UserManager.requireLogin(context)) {
                        MessageDialog(context)
                            .builder()
                            .setMessage(phone)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton("呼叫", View.OnClickListener {
                                // The permission is requested only after the user taps the dial
                                // button in the confirmation dialog, not when the dialog opens.
                                XXPermissions.with(mActivity)
                                    .permission("android.permission.CALL_PHONE")
                                    .request(object : OnPermission {

                                        // Dials without looking at isAll; only the CALL_PHONE
                                        // permission is requested, so being granted means that
                                        // permission.
                                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                            ToastUtil.callPhone(context, phone)
                                        }

                                        // On denial a second dialog explains the need; its
                                        // positive button opens the app's permission settings, and
                                        // the quick flag is not used.
                                        override fun noPermission(denied: List<String>, quick: Boolean) {
                                            MessageDialog(context)
                                                .builder()
                                                .setTitle("温馨提示")
                                                .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", View.OnClickListener {
                                                    XXPermissions.gotoPermissionSettings(context)
                                                })
                                                .show()
                                        }
                                    })
                            })
                            .show()
                    }
                }
            })
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_post
    }


    override fun resetPaging() {
        super.resetPaging()
        // super runs first, so the lastAutoId sent is the one left by the base class's reset step.
        viewModel?.loadPostList(lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        // Same request as resetPaging, using the lastAutoId left by the base loadMore.
        viewModel?.loadPostList(lastAutoId)
    }
}
