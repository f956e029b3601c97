/*
 * One HomeHeader adapter drives the whole page. It binds the inflated header and footer views,
 * holds carList, and reports taps back through HomeHeaderListener, while a HeaderFooterAdapter
 * wraps it for the RecyclerView. Each refresh fires seven HomePresenter loads, and one observer
 * per result hands the data to the header or, for the car list, replaces carList. The link
 * callbacks reach upward: the parent HomeFragment handles the video, news and buy-request pages,
 * and the MainFragment above it handles switchTab and scrollNewFragmentTo.
 */
package com.zalnevex.app.ui.index

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.wrapper.HeaderFooterAdapter
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ToastUtil
import com.logex.widget.MessageDialog
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.HomeHeader
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.home.HomeFragment
import com.zalnevex.app.ui.main.MainFragment
import kotlinx.android.synthetic.main.fragment_index.*

/**
 * The 首页 page: HomeHeader shows banners, menu, headline news, recommended cars, buy requests and
 * videos above the home car list; the "more" links go to their tabs or pages.
 */
class IndexFragment : MVVMFragment<HomePresenter>(), HomeHeader.HomeHeaderListener {

    // Filled only by the carList observer; HomeHeader reads it by reference.
    private val carList = ArrayList<CarListEntity>()
    private var homeHeader: HomeHeader? = null
    private var wrapper: HeaderFooterAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_index

    override fun createViewModel() = HomePresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        rv_index_list.layoutManager = LinearLayoutManager(context)
        // Inflated against the list to get its layout params but not attached, because the wrapper
        // adds these views as rows.
        val header = LayoutInflater.from(context).inflate(R.layout.header_home_index, rv_index_list, false)
        val footer = LayoutInflater.from(context).inflate(R.layout.footer_index, rv_index_list, false)
        val adapter = HomeHeader(mContext, carList, R.layout.recycler_item_car_list)
        adapter.bindViews(header)
        adapter.bindFooter(footer)
        adapter.setListener(this)
        // The position counts the header row above the cars.
        adapter.setOnItemClickListener { _, position -> openCar(carList.getOrNull(position - 1)) }
        homeHeader = adapter
        wrapper = HeaderFooterAdapter(context, adapter).apply {
            addHeader(header)
            addFooter(footer)
        }
        // The wrapper, not HomeHeader, is the RecyclerView's adapter, so changes are notified on
        // the wrapper.
        rv_index_list.adapter = wrapper
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Pulling down reloads every section, not only the car list.
                loadAll()
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Loading waits for the first visit and goes through the pull-refresh layout's own
        // refresh.
        pr_layout.autoRefresh()
    }

    private fun loadAll() {
        viewModel?.loadHomeBanner()
        viewModel?.loadHomeMenu()
        viewModel?.loadHomeNews()
        viewModel?.loadHomeRecommend()
        viewModel?.loadHomePost()
        viewModel?.loadHomeVideo()
        viewModel?.loadCarList(1)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Banner cycling runs only while the page is visible; onSupportInvisible stops it.
        homeHeader?.startBanner()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        homeHeader?.stopBanner()
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.homeBanners, object : DataCallback<List<HomeBannerEntity>> {
            override fun onResult(data: List<HomeBannerEntity>?) { homeHeader?.setBannerData(data) }
        })
        observe(viewModel?.homeMenus, object : DataCallback<List<MenuListEntity>> {
            override fun onResult(data: List<MenuListEntity>?) { homeHeader?.setMenuData(data) }
        })
        observe(viewModel?.homeNews, object : DataCallback<List<NewsListEntity>> {
            override fun onResult(data: List<NewsListEntity>?) { homeHeader?.setNewsData(data) }
        })
        observe(viewModel?.homeRecommendCars, object : DataCallback<List<CarListEntity>> {
            override fun onResult(data: List<CarListEntity>?) { homeHeader?.setRecoData(data) }
        })
        observe(viewModel?.postList, object : DataCallback<List<PostListEntity>> {
            override fun onResult(data: List<PostListEntity>?) { homeHeader?.setPostData(data) }
        })
        observe(viewModel?.videoList, object : DataCallback<List<VideoListEntity>> {
            override fun onResult(data: List<VideoListEntity>?) { homeHeader?.setVideoData(data) }
        })
        observe(viewModel?.carList, object : DataCallback<List<CarListEntity>> {
            override fun onResult(data: List<CarListEntity>?) {
                carList.clear()
                if (data != null) carList.addAll(data)
                // Notified on the wrapper so the header offset applies to the new rows.
                wrapper?.notifyDataSetChanged()
            }
        })
        observe(viewModel?.loadingData, object : DataCallback<Boolean> {
            // Any loading signal ends the refresh indicator, whatever its value.
            override fun onResult(data: Boolean?) { pr_layout.finishRefresh() }
        })
        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(data: String?) {
                // An error also ends the indicator, so a failed load does not leave it spinning.
                pr_layout.finishRefresh()
                ToastUtil.showToast(context, data)
            }
        })
    }

    private fun openCar(car: CarListEntity?) {
        val args = Bundle()
        args.putString("car_id", car?.id)
        // The detail page is pushed by whatever handles StartBrotherEvent on RxBus, not by this
        // fragment.
        RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(args)))
    }

    // Goes two levels up: past the HomeFragment that holds this page to its parent, which is cast
    // to MainFragment.
    private fun mainFragment() = parentFragment?.parentFragment as MainFragment?

    private fun selectPage(index: Int) {
        (parentFragment as HomeFragment?)?.selectPage(index)
    }

    // onCarMore and onHandCar both switch to tab 1.
    override fun onCarMore() { mainFragment()?.switchTab(1) }

    override fun onHandCar() { mainFragment()?.switchTab(1) }

    // onNewCar scrolls to position 0 and onSpecialCar to position 2.
    override fun onNewCar() { mainFragment()?.scrollNewFragmentTo(0) }

    override fun onSpecialCar() { mainFragment()?.scrollNewFragmentTo(2) }

    // The indexes follow HomeFragment.selectPage: 1 is video, 2 news and 3 buy requests.
    override fun onVideoMore() { selectPage(1) }

    override fun onNewsMore() { selectPage(2) }

    override fun onPostMore() { selectPage(3) }

    override fun onRecoMore() {
        RxBus.getInstance().post(StartBrotherEvent(RecoFragment()))
    }

    /** A call button in the buy-request or video rows: login gate, confirm, permission, dial. */
    override fun onCallPhone(phone: String?) {
        // A true answer from requireLogin ends the call here.
        if (UserManager.requireLogin(context)) return
        MessageDialog(context).builder().setMessage(phone)
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton("呼叫", View.OnClickListener {
                XXPermissions.with(mActivity).permission("android.permission.CALL_PHONE")
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                            // Dialing goes through ToastUtil.callPhone once the grant callback
                            // arrives.
                            ToastUtil.callPhone(context, phone)
                        }

                        override fun noPermission(denied: List<String>, quick: Boolean) {
                            // Any denial sends the user to the app's permission settings, whatever
                            // the quick flag says.
                            XXPermissions.gotoPermissionSettings(context)
                        }
                    })
            }).show()
    }

    companion object {
        fun newInstance(): IndexFragment {
            val fragment = IndexFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
