/*
 * Shows a two-column grid of videos with pull-to-refresh and load-more, fed by a HomePresenter
 * through loadVideoList(lastAutoId). Results from videoList go to the base handleLoadResult. The
 * first onItemsChanged builds the adapter chain, and later ones only notify the load-more wrapper.
 * Tapping a video opens VideoPageFragment with a copy of the loaded items and the chosen position.
 * A separate button opens CarVideoPageFragment. The adapter's call-phone callback runs a chain of
 * steps: a login check, a confirm dialog, the CALL_PHONE permission request, and then the call or
 * a dialog pointing to settings.
 */
package com.zalnevex.app.ui.index

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ScreenUtils
import com.logex.utils.ToastUtil
import com.logex.widget.MessageDialog
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.VideoListAdapter2
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.video.CarVideoPageFragment
import com.zalnevex.app.ui.video.VideoPageFragment
import kotlinx.android.synthetic.main.fragment_video.*

class VideoFragment : BaseListFragment<HomePresenter, VideoListEntity, VideoListAdapter2>() {
    companion object {
        /**
         * The arguments bundle is empty, but it is attached so the fragment always has non-null
         * arguments.
         */
        fun newInstance(): VideoFragment {
            val args = Bundle()
            val fragment = VideoFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load depends on this refresh reaching the listener from initView, since
        // nothing else requests videos on first display.
        pr_layout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }

        })

        tv_car_video.setOnClickListener(View.OnClickListener {
            // Navigation goes through RxBus as a StartBrotherEvent rather than a direct fragment
            // transaction here.
            RxBus.getInstance().post(StartBrotherEvent(CarVideoPageFragment.newInstance()))
        })
    }

    override fun onItemsChanged(list: ArrayList<VideoListEntity>) {
        if (extraData == null) {
            extraData = VideoListAdapter2(mContext, list, R.layout.recycler_item_car_video)
            // The layout manager and decoration are set only in the first-batch branch. Item
            // decorations accumulate on a RecyclerView, so adding one per batch would stack the
            // spacing.
            rv_video_list.layoutManager = GridLayoutManager(context, 2)
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_video_list.addItemDecoration(VideoSpaceDecoration(screenWidth))
            loadMoreWrapper = wrapWithLoadMore(object : EmptyViewAdapter(context, extraData) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val mTextView = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    mTextView.text = "暂无数据"
                }
            }.apply {
                setEmptyLayout(R.layout.view_loading_data_empty)
            })
            rv_video_list.adapter = loadMoreWrapper

            extraData?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    // the pager gets its own copy of the loaded videos
                    val list = items.clone() as java.util.ArrayList<VideoListEntity>
                    val mBundle = Bundle()
                    mBundle.putParcelableArrayList("video_list", list)
                    mBundle.putInt("select_position", position)
                    RxBus.getInstance().post(StartBrotherEvent(VideoPageFragment.newInstance(mBundle)))
                }
            })
            extraData?.setListener(object : VideoListAdapter2.OnCallPhoneListener {
                override fun onCallPhone(phone: String?) {
                    // The dialog appears only when requireLogin returns false. Otherwise nothing
                    // more happens here.
                    if (!UserManager.requireLogin(context)) {
                        MessageDialog(context).builder().setMessage(phone).setNegativeButton(getString(R.string.cancel), null).setPositiveButton("呼叫", View.OnClickListener {
                            // The permission is requested only after the user taps the call
                            // button, not when the dialog opens.
                            XXPermissions.with(mActivity)
                                    .permission("android.permission.CALL_PHONE")
                                    .request(object : OnPermission {
                                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                            // The call uses the same number shown in the confirm
                                            // dialog.
                                            ToastUtil.callPhone(context, phone)
                                        }

                                        override fun noPermission(denied: List<String>, quick: Boolean) {
                                            // On denial the call is not retried. The dialog's
                                            // positive button only opens the app's permission
                                            // settings through XXPermissions.
                                            MessageDialog(context).builder().setTitle("温馨提示").setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!").setNegativeButton(getString(R.string.cancel), null).setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(context) }).show()
                                        }
                                    })
                        }).show()
                    }
                }
            })
        } else {
            // Later batches reuse the existing chain and refresh only the outermost wrapper that
            // the RecyclerView holds.
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId()=R.layout.fragment_video

    override fun resetPaging() {
        super.resetPaging()
        // Refresh and load-more send the same request and differ only in how the base class sets
        // lastAutoId before the call.
        viewModel?.loadVideoList(lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        viewModel?.loadVideoList(lastAutoId)
    }

    override fun createViewModel(): HomePresenter {
        return HomePresenter(mContext)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // Loading and error signals both stop the refresh indicator, so it ends even when a
        // request fails. Errors also show the message as a toast.
        observe(viewModel?.loadingData, object : DataCallback<Any> {
            override fun onResult(value: Any?) {
                pr_layout.finishRefresh()
            }
        })
        observe(viewModel?.videoList, object : DataCallback<List<VideoListEntity>> {
            override fun onResult(value: List<VideoListEntity>?) {
                handleLoadResult(value)
            }
        })
        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(value: String?) {
                pr_layout.finishRefresh()
                ToastUtil.showToast(context, value)
            }
        })
    }
}
