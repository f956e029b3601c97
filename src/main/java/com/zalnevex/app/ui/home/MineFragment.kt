/*
 * Shows the user's profile header and a grid of menu entries. Every tap becomes a navigation
 * request posted as a StartBrotherEvent on RxBus; this fragment never starts fragments itself.
 * initView wires the click listeners and moves the settings title below the status bar, and
 * onLazyInitView fills the header once from stored user data. Each time the page becomes visible,
 * onSupportVisible asks the MinePresenter view model to reload the user (only when logged in) and
 * the menu. The observers registered in onViewModelReady receive the results, refresh the header,
 * and rebuild menuList before passing it to setupMenu.
 */
package com.zalnevex.app.ui.home

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.LinearLayout

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.utils.StatusBarUtil
import com.logex.utils.ToastUtil
import com.zalnevex.app.DateUtils
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.adapter.MenuListAdapter
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.NewCarsFragment
import com.zalnevex.app.ui.cars.SelectPubFragment
import com.zalnevex.app.ui.person.MinePresenter
import com.zalnevex.app.ui.person.MyCarsFragment
import com.zalnevex.app.ui.person.MyCollectFragment
import com.zalnevex.app.ui.person.MyMessageFragment
import com.zalnevex.app.ui.person.MyPostFragment
import com.zalnevex.app.ui.person.MyRecordFragment
import com.zalnevex.app.ui.person.MyVideoFragment
import com.zalnevex.app.ui.person.SettingFragment
import com.zalnevex.app.ui.person.UserInfoFragment
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.widget.ShareDialog
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : MVVMFragment<MinePresenter>(),View.OnClickListener{

    // Created on the first menu result and then kept, so later results only trigger a refresh of
    // this same adapter.
    private var menuAdapter: MenuListAdapter? = null
    // The menu observer clears and refills this one list in place and passes it to setupMenu each
    // time.
    private val menuList = ArrayList<MenuListEntity>()

    // The first call builds the adapter, a 3-column grid layout and the item click handler. Later
    // calls only call notifyDataSetChanged, so the list passed in must be the same list the
    // adapter was created with for new entries to show.
    private fun setupMenu(menu: ArrayList<MenuListEntity>) {
        if (menuAdapter == null) {
            menuAdapter = MenuListAdapter(mContext, menu, R.layout.recycler_item_my_menu)
            val layoutManager = GridLayoutManager(context, 3)
            rv_menu_list.layoutManager = layoutManager
            rv_menu_list.adapter = menuAdapter
            menuAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(v: View?, pos: Int) {
                    //未登录时不处理菜单点击。
                    if (UserManager.requireLogin(context)) {
                        return
                    }
                    val item = menuAdapter?.getItem(pos)
                    val url = item?.url
                    // An item with a url opens that url. Urls containing "appnewcatspage" open
                    // NewCarsFragment, and any other url opens in WebViewFragment under the "url"
                    // argument.
                    if (url != null) {
                        if(url.contains("appnewcatspage")){
                            RxBus.getInstance().post(StartBrotherEvent(NewCarsFragment()))
                        }else{
                            RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(Bundle().apply { putString("url", url) })))
                        }
                    } else if (item != null) {
                        // Without a url, the item's drawable id picks the destination; a drawable
                        // not listed here makes the tap do nothing.
                        when (item.image) {
                            R.drawable.ic_my_car_publish -> {//我要发布
                                RxBus.getInstance().post(StartBrotherEvent(SelectPubFragment()))
                            }
                            R.drawable.ic_my_used_manage -> {//货车管理
                                // MyCarsFragment receives car_type 1 in its arguments.
                                RxBus.getInstance().post(StartBrotherEvent(MyCarsFragment.newInstance(Bundle().apply {
                                    putInt("car_type",1)
                                })))
                            }
                            R.drawable.ic_my_video_manage -> {//我的视频
                                RxBus.getInstance().post(StartBrotherEvent(MyVideoFragment()))
                            }
                            R.drawable.ic_my_post_manage -> {//我的帖子
                                RxBus.getInstance().post(StartBrotherEvent(MyPostFragment()))
                            }
                            R.drawable.ic_my_leave_msg -> {//我的留言
                                RxBus.getInstance().post(StartBrotherEvent(MyMessageFragment()))
                            }
                            R.drawable.ic_my_collect_manage -> {//收藏管理
                                RxBus.getInstance().post(StartBrotherEvent(MyCollectFragment()))
                            }
                            R.drawable.ic_my_history_record -> {//历史记录
                                RxBus.getInstance().post(StartBrotherEvent(MyRecordFragment()))
                            }
                        }
                    }
                }
            })
        } else {
            // Reached by every menu result after the first; the adapter keeps the listener and
            // layout manager set on the first call.
            menuAdapter?.notifyDataSetChanged()
        }
    }


    // Handles the views registered in initView. Every branch posts a navigation event except
    // share, which builds and shows a ShareDialog in place.
    override fun onClick(v: View) {
        when(v.id){
            R.id.ll_user_info -> {
                RxBus.getInstance().post(StartBrotherEvent(UserInfoFragment()))
            }
            R.id.iv_car_publish -> {
                RxBus.getInstance().post(StartBrotherEvent(SelectPubFragment()))
            }
            R.id.tv_title_setting -> {
                RxBus.getInstance().post(StartBrotherEvent(SettingFragment()))
            }
            R.id.fl_my_feedback -> {
                // The feedback page url carries the current user's phone as a query value, read
                // from UserManager when the tap happens.
                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(Bundle().apply { putString("url", "http://www.yiyuntong.example/adminMessages?phone="+UserManager.getUser().phone) })))
            }
            R.id.fl_my_share -> {
                ShareDialog(context)
                        .builder()
                        .setUrl("http://www.yiyuntong.example/catlist?carIsNew=1")
                        .setTitle("新旧货车买卖好帮手-易运通APP")
                        .setDescription("一分钟查看全国各地精品货车，平台供车商免费发布车源信息")
                        .setCancelable(false)
                        .show()
            }
            R.id.fl_user_agreement -> {
                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(Bundle().apply { putString("url", "http://www.yiyuntong.example/static/html/xy.html") })))
            }
            R.id.fl_privacy_agreement -> {
                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(Bundle().apply { putString("url", "http://www.yiyuntong.example/static/html/ys.html") })))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        //个人信息父容器
        UserManager.hookClickListener(context, ll_user_info)
        //我的反馈容器
        UserManager.hookClickListener(context, fl_my_feedback)
        //分享我们容器
        UserManager.hookClickListener(context, fl_my_share)
        //发布按钮
        UserManager.hookClickListener(context, iv_car_publish)

        //加载用户数据到界面。
        val loggedIn = UserPrefs.sharedInstance.isLoggedIn
        // The avatar always comes from the stored user, logged in or not. When logged out, the
        // name shows the login/register prompt and the phone view is hidden, although its text is
        // still set.
        val user = UserManager.getUser()
        ToastUtil.loadImage(context, iv_user_avatar, user.headImage, R.drawable.ic_user_avatar_default)
        tv_user_name.text = if(loggedIn) user.username else "登录/注册"
        DateUtils.setVisible(tv_user_phone,loggedIn)
        tv_user_phone.text = user.phone
    }

    // Runs each time the page becomes visible, so a login or logout made elsewhere shows up on
    // return. When logged in, loadUser is requested and its result arrives through the
    // userInfoData observer. When logged out, the header is reset to defaults at once. The menu
    // reloads in both cases.
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (UserPrefs.sharedInstance.isLoggedIn){
            viewModel?.loadUser(UserManager.getUserId())
        }else{
            ToastUtil.loadImage(context, iv_user_avatar, "", R.drawable.ic_user_avatar_default)
            tv_user_name.text = "登录/注册"
            DateUtils.setVisible(tv_user_phone,false)
        }
        viewModel?.loadMenu()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        //适配状态栏防止被状态栏顶住。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The cast requires the title's parent to be a LinearLayout; any other parent type
            // would throw ClassCastException here.
            val lp = tv_title_setting.layoutParams as LinearLayout.LayoutParams
            lp.topMargin = statusBarHeight
        }
        //添加相关的事件监听。
        tv_title_setting.setOnClickListener(this)
        ll_user_info.setOnClickListener(this)
        fl_my_feedback.setOnClickListener(this)
        fl_my_share.setOnClickListener(this)
        fl_user_agreement.setOnClickListener(this)
        fl_privacy_agreement.setOnClickListener(this)
        iv_car_publish.setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    // The view model is built with mContext and receives the loadUser and loadMenu requests from
    // onSupportVisible.
    override fun createViewModel() = MinePresenter(mContext)

    override fun onViewModelReady() {
        super.onViewModelReady()
        //添加数据观测。
        observe(viewModel?.userInfoData, object : DataCallback<UserInfoEntity> {
            override fun onResult(data: UserInfoEntity?) {
                // A null user result is ignored, so the header keeps what onLazyInitView or the
                // previous result displayed.
                if (data == null) return
                //加载用户数据到界面。
                ToastUtil.loadImage(context, iv_user_avatar, data.headImage, R.drawable.ic_user_avatar_default)
                tv_user_name.text = data.username
                // onSupportVisible requests loadUser only for logged-in users, so a result here
                // shows the phone view.
                DateUtils.setVisible(tv_user_phone,true)
                tv_user_phone.text = data.phone
            }
        })
        observe(viewModel?.menuData, object : DataCallback<List<MenuListEntity>> {
            override fun onResult(data: List<MenuListEntity>?) {
                // Clearing first makes each load replace the previous entries instead of appending
                // to them.
                menuList.clear()
                DateUtils.addAllIfNotEmpty(menuList,data)
                setupMenu(menuList)
            }
        })
    }

    companion object {

        /**
         * Attaches an empty arguments bundle.
         */
        fun newInstance(): MineFragment {
            val args = Bundle()
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
