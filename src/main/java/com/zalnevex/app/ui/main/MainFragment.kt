/*
 * Hosts four bottom-tab pages (HomeFragment, UsedFragment, NewFragment, MineFragment) in one
 * container and switches between them by showing one child and hiding the previous one. On a fresh
 * start it creates all four and loads them together. After a restore it finds the existing
 * children by class and reads the saved tab index, so the fragments array and currentTabIndex are
 * filled before initViews marks the selected tab and loads the app config through the
 * AppConfigViewModel made in createViewModel. It also listens on RxBus for navigation and logout
 * events, forwards fragment results to every tab and needs two back presses to exit.
 */
package com.zalnevex.app.ui.main

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.logex.litedao.LiteDao
import com.logex.utils.LogUtil
import com.logex.utils.ToastUtil
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.RxSchedulers
import com.zalnevex.app.base.RxSubscriber
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.home.HomeFragment
import com.zalnevex.app.ui.home.MineFragment
import com.zalnevex.app.ui.home.NewFragment
import com.zalnevex.app.ui.home.UsedFragment
import com.zalnevex.app.widget.MainTabView

class MainFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {

    /**
     * Time in ms of the last back press that showed the exit toast. With the initial 0 the
     * difference from currentTimeMillis is far above 2000, so the first press never exits.
     */
    private var lastBackPressTime: Long = 0L

    companion object {
        fun newInstance(): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Used both as the index into fragments and as the child position in ll_main_bottom_tab whose
     * selected state is toggled.
     */
    private var currentTabIndex = 0
    /**
     * Slots 0 to 3 hold the pages in the order onClick uses. After a restore each slot is whatever
     * findChildFragment returns for that class.
     */
    private val fragments = arrayOfNulls<BaseFragment>(4)

    override fun initView(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            fragments[0] = HomeFragment.newInstance()
            fragments[1] = UsedFragment.newInstance()
            fragments[2] = NewFragment.newInstance()
            fragments[3] = MineFragment.newInstance()
            // The second argument 0 makes fragments[0] the page shown first, and the other three
            // are loaded alongside it.
            loadMultipleRootFragment(
                R.id.fragment_container,
                0,
                fragments[0],
                fragments[1],
                fragments[2],
                fragments[3]
            )
        } else {
            LogUtil.info("从系统恢复..................")
            // Reads the value written by onSaveInstanceState, and getInt yields 0 if the key is
            // absent.
            currentTabIndex = savedInstanceState.getInt("currentTabIndex")
            fragments[0] = findChildFragment(HomeFragment::class.java)
            fragments[1] = findChildFragment(UsedFragment::class.java)
            fragments[2] = findChildFragment(NewFragment::class.java)
            fragments[3] = findChildFragment(MineFragment::class.java)
        }
        initViews()
    }

    private fun initViews() {
        // Marks the current tab's button as selected, which after a restore is the saved index
        // rather than 0.
        view!!.findViewById<LinearLayout>(R.id.ll_main_bottom_tab)
            .getChildAt(currentTabIndex).isSelected = true
        view!!.findViewById<MainTabView>(R.id.btn_container_index).setOnClickListener(this)
        view!!.findViewById<MainTabView>(R.id.btn_container_new).setOnClickListener(this)
        view!!.findViewById<MainTabView>(R.id.btn_container_used).setOnClickListener(this)
        view!!.findViewById<MainTabView>(R.id.btn_container_mine).setOnClickListener(this)
        (viewModel as AppConfigViewModel?)?.loadAppConfig()
    }

    override fun getLayoutId(): Int = R.layout.fragment_main

    /**
     * Public entry to selectTab for callers outside this class, and also used by
     * scrollNewFragmentTo.
     */
    fun switchTab(index: Int) {
        selectTab(index)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putInt("currentTabIndex", currentTabIndex)
    }

    /**
     * Nothing happens when index is already current, so repeated taps cause no show or hide.
     * Otherwise it shows the new page, hides the old one and moves the selected state across the
     * buttons, all before currentTabIndex is overwritten, because the deselect step reads the old
     * index. An index outside 0..3 throws on the array access.
     */
    private fun selectTab(index: Int) {
        if (currentTabIndex != index) {
            showHideFragment(fragments[index], fragments[currentTabIndex])
            view!!.findViewById<LinearLayout>(R.id.ll_main_bottom_tab)
                .getChildAt(currentTabIndex).isSelected = false
            view!!.findViewById<LinearLayout>(R.id.ll_main_bottom_tab)
                .getChildAt(index).isSelected = true
            currentTabIndex = index
        }
    }

    /**
     * A second press within 2000 ms clears RxBus and finishes the activity. Otherwise the time is
     * recorded and a toast asks for another press. For example, presses at 10000 and 12500 differ
     * by 2500, so the second press only shows the toast again and restarts the window. Returning
     * true in both cases marks the press as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        // 判断退出
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            RxBus.getInstance().clear()
            mActivity.finish()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtil.show(context, "再按一次退出程序")
        }
        return true
    }

    /**
     * Every result goes to all four tabs, with empty slots skipped, so a tab also receives results
     * for requests it did not make.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        for (fragment in fragments)
            fragment?.onFragmentResult(requestCode, resultCode, data)
    }

    protected fun createAppConfigViewModel(): AppConfigViewModel {
        return AppConfigViewModel(mContext)
    }

    /**
     * initViews casts viewModel to AppConfigViewModel, so this has to keep returning that type or
     * the cast fails.
     */
    override fun createViewModel(): BasePresenter {
        return createAppConfigViewModel()
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Both subscriptions are bound with this fragment as owner, which is what unregister in
        // onDestroyView uses to drop them.
        RxBus.getInstance().bind(this, RxBus.getInstance().toObservable(StartBrotherEvent::class.java).subscribeWith(object : RxSubscriber<StartBrotherEvent>() {
            override fun onNext(event: StartBrotherEvent) {
                // If both values are -1, this is a plain start. If only requestCode is -1,
                // SINGLETOP or SINGLETASK is passed through and any other mode becomes STANDARD. Otherwise
                // startForResult runs and launchMode is ignored.
                if (event.launchMode == -1 && event.requestCode == -1) {
                    start(event.targetFragment)
                } else if (event.requestCode == -1) {
                    when (event.launchMode) {
                        SINGLETOP -> start(event.targetFragment, SINGLETOP)
                        SINGLETASK -> start(event.targetFragment, SINGLETASK)
                        else -> start(event.targetFragment, STANDARD)
                    }
                } else {
                    startForResult(event.targetFragment, event.requestCode)
                }
            }
        }))
        // ioMain puts delivery on the main thread before the handler touches the activity stack
        // and the views.
        RxBus.getInstance().bind(this, RxBus.getInstance().toObservable(String::class.java)
            .compose(RxSchedulers.ioMain())
            .subscribeWith(object : RxSubscriber<String>() {
                override fun onNext(action: String) {
                    when (action) {
                        "user_logout" -> {
                            // 用户登出
                            if (!UserManager.hasNoUser()) {
                                // This runs only while a user is present, so a repeated logout is
                                // ignored. The back stack is cleared first, then the saved login
                                // flag and user id, the in-memory user, LiteDao and the cookies
                                // are reset.
                                mActivity.clearStack()
                                UserPrefs.sharedInstance.isLoggedIn = false
                                UserPrefs.sharedInstance.clearUserId()
                                UserManager.clearUser()
                                LiteDao.refreshLiteDao()
                                UserManager.clearCookies(context)
                                // MainFragment is restarted with SINGLETASK after the session state
                                // is wiped. The login screen follows 1000 ms later.
                                start(MainFragment(), SINGLETASK)
                                getHandler().postDelayed(object : Runnable {
                                    override fun run() {
                                        UserManager.startLoginActivity(context)
                                    }
                                }, 1000L)
                            }
                        }
                    }
                }
            }))
    }

    /**
     * Switches to tab 2 and, if that slot holds a NewFragment, posts its selectTab call through
     * the handler 200 ms later instead of making it at once.
     */
    fun scrollNewFragmentTo(position: Int) {
        switchTab(2)
        val newFragment = fragments[2]
        if (newFragment is NewFragment) {
            getHandler().postDelayed({ newFragment.selectTab(position) }, 200)
        }
    }

    /**
     * This id-to-index mapping decides which button opens which page, not the order in which
     * initViews sets the listeners.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_container_index -> selectTab(0)
            R.id.btn_container_used -> selectTab(1)
            R.id.btn_container_new -> selectTab(2)
            R.id.btn_container_mine -> selectTab(3)
        }
    }

    /**
     * Unregisters this fragment, the owner given to bind in subscribeEvents, when its view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getInstance().unregister(this)
    }
}
