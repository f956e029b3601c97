/*
 * Builds and updates the home screen header on top of a car list adapter. bindViews looks up the
 * banner carousel, its dot indicator and five section lists. Each setXxxData call then clears a
 * field list, refills it and passes it to setXxx, which creates and wires that section's adapter
 * on the first call and afterwards only notifies it. Taps on menu entries, section rows and "more"
 * buttons either call the registered HomeHeaderListener or open a fragment by posting a
 * StartBrotherEvent on RxBus. Call bindViews before the data setters, and setListener before any
 * tap that should reach the listener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.utils.DensityUtils
import com.logex.utils.Logger
import com.logex.utils.StatusBarUtil
import com.zalnevex.app.DateUtils
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.cars.CarEditFragment
import com.zalnevex.app.ui.news.NewsDetailFragment
import com.zalnevex.app.ui.video.VideoPageFragment
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.widget.CarouselViewPager
import com.zalnevex.app.widget.CustomVideoPlayer
import com.zalnevex.app.widget.FixedSpeedScroller
import com.zalnevex.app.widget.IndicatorDotView

/**
 * The car rows themselves go through BaseCarListAdapter with the constructor data, while this
 * class owns the header and footer views passed to bindViews and bindFooter and acts as click
 * listener for the header's "more" buttons.
 */
class HomeHeader(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) :
    BaseCarListAdapter(context, data, layoutId), View.OnClickListener {

    /**
     * View references stay null until bindViews runs; every later use goes through ?. so an
     * unbound view is silently skipped.
     */
    private var vpIndexGroup: CarouselViewPager? = null
    private var llDotGroup: IndicatorDotView? = null
    private var rvMenuList: RecyclerView? = null
    private var rvNewsList: RecyclerView? = null
    private var rvRecoList: RecyclerView? = null
    private var rvPostList: RecyclerView? = null
    private var rvVideoList: RecyclerView? = null

    /* -- adapter & data -- */
    private var bannerAdapter: BannerPagerAdapter? = null
    /**
     * A null adapter means its section has not been set up yet; the first setXxx call creates it,
     * and later calls only take the notify branch.
     */
    private var menuAdapter: MenuListAdapter? = null
    private var newsAdapter: NewsListAdapter? = null
    private var recoAdapter: CarListAdapter4? = null
    private var postAdapter: PostListAdapter2? = null
    private var videoAdapter: VideoListAdapter2? = null
    /**
     * When no listener has been set, every callback path below checks for null and does nothing.
     */
    private var listener: HomeHeaderListener? = null

    /**
     * These lists are owned here and cleared and refilled in place by the setXxxData methods, so
     * each section adapter keeps getting the same list instance it was first given.
     */
    private val menuList = ArrayList<MenuListEntity>()
    private val newsList = ArrayList<NewsListEntity>()
    private val carList = ArrayList<CarListEntity>()
    private val postList = ArrayList<PostListEntity>()
    private val videoList = ArrayList<VideoListEntity>()

    /**
     * On the first call this hooks the scroller, creates the adapter, attaches it and installs the
     * page listener; later calls only reload the banners and notify. Both paths end by resizing
     * the dot indicator.
     */
    private fun setBanners(list: ArrayList<HomeBannerEntity>) {
        if (bannerAdapter == null) {
            // Runs before the adapter is attached, so the carousel scrolls with the replacement
            // scroller from the first page on.
            hookBannerScroller()
            bannerAdapter = BannerPagerAdapter(mContext, vpIndexGroup)

            bannerAdapter?.setBanners(list)
            vpIndexGroup?.adapter = bannerAdapter
            vpIndexGroup?.setOnPageChangeListener(object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Maps the carousel's page position back to a real banner index for the dots:
                    // with 3 real banners, position 7 gives 7 % 3 = 1. The fallback of 1 keeps the
                    // modulo defined while the adapter is null.
                    val i2 = position % (bannerAdapter?.getRealCount() ?: 1)
                    llDotGroup?.setSelectPosition(i2)
                }
            })
        } else {
            bannerAdapter?.setBanners(list)
            bannerAdapter?.notifyDataSetChanged()
        }
        // Draws one dot per real banner and marks dot 0 as selected, so after a reload the
        // indicator starts at the first dot.
        llDotGroup?.setDots(bannerAdapter?.getRealCount() ?: 1, 0)
    }

    /**
     * The list parameter is used only when the adapter is first created. Later calls just notify,
     * so refreshed items reach the adapter only through the menuList field that was handed over at
     * that point.
     */
    private fun setMenus(list: ArrayList<MenuListEntity>) {
        if (menuAdapter == null) {
            menuAdapter = MenuListAdapter(
                mContext,
                list,
                R.layout.recycler_item_home_menu
            )
            // Lays menu entries out five per row.
            val gridManager = GridLayoutManager(mContext, 5)
            rvMenuList?.layoutManager = gridManager
            rvMenuList?.adapter = menuAdapter
            menuAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(v: View?, position: Int) {
                    val entity: MenuListEntity? = if (null != menuAdapter) {
                        menuAdapter!!.getItem(position)
                    } else {
                        null
                    }
                    val link: String = entity?.link ?: ""
                    if (link.startsWith("app://")) {
                        when (link) {
                            "app://handCar" -> if (null != listener) {
                                listener!!.onHandCar()
                            }
                            "app://newCar" -> if (null !=
                                listener
                            ) {
                                listener!!.onNewCar()
                            }
                            "app://finishedCar" -> if (null !=
                                listener
                            ) {
                                // This menu link reuses the same callback as the recommended
                                // section's "more" button.
                                listener!!.onRecoMore()
                            }
                            "app://specialCar" -> if (null !=
                                listener
                            ) {
                                listener!!.onSpecialCar()
                            }
                            "app://wantCar" -> if (null != listener) {
                                listener!!.onPostMore()
                            }
                            "app://sellingCar" -> {
                                // Opening CarEditFragment needs a logged-in user; otherwise the
                                // login screen starts instead and nothing else happens.
                                if (UserPrefs.sharedInstance.isLoggedIn) {
                                    val args = Bundle()
                                    args.putInt("business_type", 1)
                                    RxBus.getInstance().post(
                                        StartBrotherEvent(
                                            CarEditFragment.newInstance(
                                                args
                                            )
                                        )
                                    )
                                } else {
                                    UserManager.startLoginActivity(mContext)
                                }
                            }
                            "app://videoCar" -> if (null !=
                                listener
                            ) {
                                listener!!.onVideoMore()
                            }
                            else -> {
                            }
                        }
                    } else {
                        val args = Bundle()
                        args.putString("url", link)
                        RxBus.getInstance().post(
                            StartBrotherEvent(
                                WebViewFragment.newInstance(
                                    args
                                )
                            )
                        )
                    }
                }
            })
        } else {
            menuAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A tap opens NewsDetailFragment with the tapped entity under "news". After the first call,
     * refreshes come only through newsList, as with the menu.
     */
    private fun setNews(list: ArrayList<NewsListEntity>) {
        if (newsAdapter == null) {
            newsAdapter = NewsListAdapter(
                mContext,
                list,
                R.layout.recycler_item_news_single
            )
            val linearManager = LinearLayoutManager(mContext)
            rvNewsList?.layoutManager = linearManager
            rvNewsList?.adapter = newsAdapter
            // Releases any video player inside a news row once that row leaves the window.
            rvNewsList?.addOnChildAttachStateChangeListener(VideoDetachListener())
            newsAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(v: View?, position: Int) {
                    val entity = newsAdapter?.getItem(position)
                    val args = Bundle()
                    args.putParcelable("news", entity)
                    RxBus.getInstance().post(
                        StartBrotherEvent(
                            NewsDetailFragment.newInstance(
                                args
                            )
                        )
                    )
                }
            })
        } else {
            newsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Sets up the horizontal recommended-car strip. A tap opens CarDetailFragment with the car's
     * id under "car_id".
     */
    private fun setRecoCars(list: ArrayList<CarListEntity>) {
        if (recoAdapter == null) {
            recoAdapter = CarListAdapter4(
                mContext,
                list,
                R.layout.recycler_item_home_reco
            )
            val linearManager = LinearLayoutManager(mContext)
            linearManager.orientation = LinearLayoutManager.HORIZONTAL
            rvRecoList?.layoutManager = linearManager
            rvRecoList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Spacing by position: with 3 cars, item 0 gets a 30dp left gap, items 1 and 2
                    // get 16dp, and item 2 also gets 30dp on the right. A single car gets 30dp on
                    // both sides. The end test reads carList, not the adapter's count.
                    val element = parent.getChildLayoutPosition(view)
                    if (element == 0) {
                        outRect.left = DensityUtils.dpToPx(30)
                    } else {
                        outRect.left = DensityUtils.dpToPx(16)
                    }
                    if (element == carList.size - 1) {
                        outRect.right = DensityUtils.dpToPx(30)
                    }
                    outRect.bottom = DensityUtils.dpToPxVertical(48)
                }
            })
            rvRecoList?.adapter = recoAdapter
            recoAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(v: View?, position: Int) {
                    val entity = recoAdapter?.getItem(position)
                    val args = Bundle()
                    args.putString("car_id", entity?.id)
                    RxBus.getInstance().post(
                        StartBrotherEvent(
                            CarDetailFragment.newInstance(
                                args
                            )
                        )
                    )
                }
            })
        } else {
            recoAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Passes 0 to the carousel's setLifeCycle and logs it; does nothing before bindViews.
     */
    private fun startBannerLoop() {
        if (vpIndexGroup != null) {
            vpIndexGroup?.setLifeCycle(0)
            Logger.info("开启广告轮播.................")
        }
    }

    /**
     * Post rows report phone numbers through PostListAdapter2's listener, and these are forwarded
     * unchanged to onCallPhone.
     */
    private fun setPosts(list: ArrayList<PostListEntity>) {
        if (postAdapter == null) {
            postAdapter = PostListAdapter2(
                mContext,
                list,
                R.layout.recycler_item_home_post
            )
            val linearManager = LinearLayoutManager(mContext)
            rvPostList?.layoutManager = linearManager
            rvPostList?.adapter = postAdapter
            postAdapter?.setListener(object : PostListAdapter2.PhoneCallListener {
                override fun onCall(phone: String?) {
                    if (null != listener) {
                        listener!!.onCallPhone(phone)
                    }
                }
            })
        } else {
            postAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Counterpart of startBannerLoop: passes 1 to setLifeCycle and logs it; does nothing before
     * bindViews.
     */
    private fun stopBannerLoop() {
        if (vpIndexGroup != null) {
            vpIndexGroup?.setLifeCycle(1)
            Logger.info("停止广告轮播.................")
        }
    }

    /**
     * Sets up the horizontal video strip. Spacing matches the recommended strip plus a 16dp top
     * gap, and the last-item test reads videoList.
     */
    private fun setVideos(list: ArrayList<VideoListEntity>) {
        if (videoAdapter == null) {
            videoAdapter = VideoListAdapter2(
                mContext,
                list,
                R.layout.recycler_item_home_video
            )
            val linearManager = LinearLayoutManager(mContext)
            linearManager.orientation = LinearLayoutManager.HORIZONTAL
            rvVideoList?.layoutManager = linearManager
            rvVideoList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val element = parent.getChildLayoutPosition(view)
                    if (element == 0) {
                        outRect.left = DensityUtils.dpToPx(30)
                    } else {
                        outRect.left = DensityUtils.dpToPx(16)
                    }
                    if (element == videoList.size - 1) {
                        outRect.right = DensityUtils.dpToPx(30)
                    }
                    outRect.top = DensityUtils.dpToPxVertical(16)
                    outRect.bottom = DensityUtils.dpToPxVertical(48)
                }
            })
            rvVideoList?.adapter = videoAdapter
            videoAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(v: View?, position: Int) {
                    // Passes a new ArrayList holding the current videos together with the tapped
                    // position, so VideoPageFragment can open the whole set at that item.
                    val datas = ArrayList(videoList)
                    val args = Bundle()
                    args.putParcelableArrayList("video_list", datas)
                    args.putInt("select_position", position)
                    RxBus.getInstance().post(
                        StartBrotherEvent(
                            VideoPageFragment.newInstance(
                                args
                            )
                        )
                    )
                }
            })
            // Phone requests from video rows go to the same onCallPhone callback as post rows.
            videoAdapter?.setListener(object : VideoListAdapter2.OnCallPhoneListener {
                override fun onCallPhone(phone: String?) {
                    if (null != listener) {
                        listener!!.onCallPhone(phone)
                    }
                }
            })
        } else {
            videoAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 替换ViewPager的Scroller
     */
    private fun hookBannerScroller() {
        // Swaps ViewPager's private mScroller field for a FixedSpeedScroller by reflection. If the
        // field cannot be found or set, including when vpIndexGroup is still null, the exception
        // is printed and the default scroller stays.
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            val scroll = FixedSpeedScroller(mContext)
            field[vpIndexGroup] = scroll
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The same HomeHeader instance is registered for all five header buttons in bindViews, so the
     * view id picks the callback; fl_car_more and the footer both end in onCarMore.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_news_more ->                 //最新资讯更多
                if (null != listener) {
                    listener!!.onNewsMore()
                }
            R.id.fl_reco_more ->                 //精品车源更多
                if (null != listener) {
                    listener!!.onRecoMore()
                }
            R.id.fl_post_more ->                 //车源求购更多
                if (null != listener) {
                    listener!!.onPostMore()
                }
            R.id.fl_video_more ->                 //车源视频更多
                if (null != listener) {
                    listener!!.onVideoMore()
                }
            R.id.fl_car_more ->                 //车源列表更多
                if (null != listener) {
                    listener!!.onCarMore()
                }
        }
    }

    /**
     * Only the first lookups matter for the data setters. If a list view is missing when a setter
     * first runs, its adapter is still created but never attached, and later calls never attach
     * it.
     */
    fun bindViews(headerView: View) {
        // From KitKat on, the banner container's height grows by the status bar height. The params
        // are changed in place, so calling bindViews twice adds the height twice: 200px plus a
        // 63px bar gives 263px, then 326px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext)
            val fl = headerView.findViewById<FrameLayout>(R.id.fl_index_loop)
            val fp = fl.layoutParams as LinearLayout.LayoutParams
            fp.height = fp.height + statusBarHeight
        }
        vpIndexGroup = headerView.findViewById<View>(R.id.vp_index_loop) as CarouselViewPager?
        llDotGroup = headerView.findViewById<View>(R.id.ll_dot_group) as IndicatorDotView?
        rvMenuList = headerView.findViewById<View>(R.id.rv_menu_list) as RecyclerView?
        rvNewsList = headerView.findViewById<View>(R.id.rv_news_list) as RecyclerView?
        rvRecoList = headerView.findViewById<View>(R.id.rv_reco_list) as RecyclerView?
        rvPostList = headerView.findViewById<View>(R.id.rv_post_list) as RecyclerView?
        rvVideoList = headerView.findViewById<View>(R.id.rv_video_list) as RecyclerView?
        headerView.findViewById<View>(R.id.fl_news_more)
            .setOnClickListener(this) //最新资讯更多
        headerView.findViewById<View>(R.id.fl_reco_more).setOnClickListener(this) //精品车源更多
        headerView.findViewById<View>(R.id.fl_post_more).setOnClickListener(this) //车源求购更多
        headerView.findViewById<View>(R.id.fl_video_more).setOnClickListener(this) //车源视频更多
        headerView.findViewById<View>(R.id.fl_car_more).setOnClickListener(this) //车源更多
    }

    fun setListener(listener: HomeHeaderListener) {
        this.listener = listener
    }

    /**
     * Only a non-null ArrayList is forwarded; any other List implementation, and null, leave the
     * banners unchanged.
     */
    fun setBannerData(list: List<HomeBannerEntity>?) {
        if (null != list && list is ArrayList<HomeBannerEntity>) {
            setBanners(list)
        }
    }

    /**
     * Any tap on the footer view calls onCarMore.
     */
    fun bindFooter(footerView: View) {
        footerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (null != listener) {
                    listener!!.onCarMore()
                }
            }
        })
    }

    /**
     * Clears before refilling, so a null or empty argument leaves the menu section showing
     * whatever DateUtils.addAllIfNotEmpty adds, which the shown code does not reveal.
     */
    fun setMenuData(list: List<MenuListEntity>?) {
        menuList.clear()
        DateUtils.addAllIfNotEmpty(menuList, list)
        setMenus(menuList)
    }

    /**
     * Public entry points for the carousel: startBanner and stopBanner only delegate to the
     * private loop methods.
     */
    fun startBanner() {
        startBannerLoop()
    }

    fun setNewsData(list: List<NewsListEntity>?) {
        newsList.clear()
        DateUtils.addAllIfNotEmpty(newsList, list)
        setNews(newsList)
    }

    fun stopBanner() {
        stopBannerLoop()
    }

    /**
     * Feeds carList, which the recommended strip's spacing also reads, so its size always matches
     * what the decoration checks.
     */
    fun setRecoData(list: List<CarListEntity>?) {
        carList.clear()
        DateUtils.addAllIfNotEmpty(carList, list)
        setRecoCars(carList)
    }

    fun setPostData(list: List<PostListEntity>?) {
        postList.clear()
        DateUtils.addAllIfNotEmpty(postList, list)
        setPosts(postList)
    }

    /**
     * Refills videoList, which both the strip's spacing and the tap handler's copied list read.
     */
    fun setVideoData(list: List<VideoListEntity>?) {
        videoList.clear()
        DateUtils.addAllIfNotEmpty(videoList, list)
        setVideos(videoList)
    }

    /*-----首页头部的点击监听回调-----*/
    interface HomeHeaderListener {
        fun onCarMore() //车辆搜索更多

        fun onNewCar() //新车

        fun onSpecialCar() //特价车

        fun onHandCar() //二手车

        fun onVideoMore() //车源视频更多

        fun onPostMore() //车源求购更多

        /**
         * Receives the phone value from post or video rows as given, possibly null.
         */
        fun onCallPhone(phone: String?)

        fun onRecoMore() //精品车源更多

        fun onNewsMore() //最新资讯更多
    }

    /**
     * Registered on the news list only; it acts on detach and leaves attach empty.
     */
    private class VideoDetachListener : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {}
        override fun onChildViewDetachedFromWindow(view: View) {
            val videoPlayer =
                view?.findViewById<View>(R.id.mVideoPlayer) as CustomVideoPlayer? ?: return
            videoPlayer.release()
        }
    }
}
