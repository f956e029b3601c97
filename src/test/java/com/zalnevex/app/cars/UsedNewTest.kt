/*
 * Drives the used-car, new-car, trailer, product and dealer screens of MainActivity against a
 * fresh TestServer under Robolectric. It waits on what the views show through the package helpers
 * (listed, tap, pick, topIs) rather than on fixed delays. Each test launches the activity and
 * reaches a screen by clicking a tab or opening a fragment. It then acts through the views and
 * asserts the titles listed, or the fragment and the arguments that end up on top. setUp signs out
 * and clears the search history first, so user state and keywords from one test cannot show up in
 * the next.
 */
package com.zalnevex.app.cars

import android.os.Bundle
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lahuoshenche.app.R
import com.logex.pullrefresh.PullRefreshLayout
import com.zalnevex.app.TestServer
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.adapter.DealerPagerAdapter
import com.zalnevex.app.dialog
import com.zalnevex.app.find
import com.zalnevex.app.json
import com.zalnevex.app.launch
import com.zalnevex.app.open
import com.zalnevex.app.shell.frag
import com.zalnevex.app.signIn
import com.zalnevex.app.signOut
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.ui.cars.CarBrandFragment
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.cars.CarEditFragment
import com.zalnevex.app.ui.cars.CarProductFragment
import com.zalnevex.app.ui.cars.CarTrailerFragment
import com.zalnevex.app.ui.cars.NewCarsFragment
import com.zalnevex.app.ui.cars.SelectCityFragment
import com.zalnevex.app.ui.home.UsedFragment
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.visibleTexts
import com.zalnevex.app.waitUntil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.str

/**
 * A tall screen lets many rows be laid out at once; this matters because names and listed read
 * only the RecyclerView's current child views, not its whole adapter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class UsedNewTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own server, which it
     * may extend or make fail before launching.
     */
    private val server = TestServer.fresh()
    /**
     * These three titles are what the used list shows with no filter, in the order c3, c2, c1 that
     * the tests expect.
     */
    private val c1 = "解放J6P 460马力 牵引车"
    private val c2 = "东风天龙 420马力 载货车"
    private val c3 = "重汽豪沃 380马力 自卸车"

    @Before
    fun setUp() {
        signOut()
        UserPrefs.sharedInstance.clearSearchHistory()
    }

    /**
     * Switches to the used tab; the !! throws at once if no UsedFragment is found.
     */
    private fun used(a: MainActivity): UsedFragment {
        a.findViewById<View>(R.id.btn_container_used).performClick()
        return frag<UsedFragment>(a)!!
    }

    /** The New tab's page [title]. */
    private fun newPage(a: MainActivity, title: String) {
        a.findViewById<View>(R.id.btn_container_new).performClick()
        // The wait is needed because find returns null until the tab titles are on screen, and the
        // !! below would then throw.
        waitUntil { find(a.findViewById(R.id.tab_new), title) != null }
        find(a.findViewById(R.id.tab_new), title)!!.performClick()
    }

    /**
     * Asserts that the top fragment is a resumed CarDetailFragment whose "car_id" argument equals
     * carId.
     */
    private fun opened(a: MainActivity, carId: String) =
            assertEquals(carId, topIs<CarDetailFragment>(a).arguments!!.getString("car_id"))

    @Test
    fun usedListFiltersByBrandAndKeywordWithHistory() {
        val a = launch()
        val f = used(a)
        listed(f, c3, c2, c1)
        // The click is repeated on every poll until the filter panel is shown, so an early click
        // that does not open the panel is retried.
        waitUntil { click(f, R.id.tv_filter_brand); view(f, R.id.ll_filter_panel).isShown }
        tap(view(f, R.id.rv_filter_list), "东风")
        listed(f, c2)
        // Tapping the chip's "×" removes the brand filter, so the full list of three titles must
        // come back.
        find(view(f, R.id.rv_select_param), "×")!!.performClick()
        listed(f, c3, c2, c1)
        // 天龙's answer is held until 豪沃's has come: it must not land.
        val held = ArrayList<Runnable>()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { r -> held += r } }
        type(f, R.id.et_search_keyword, "天龙")
        click(f, R.id.tv_search)
        RxJavaPlugins.setIoSchedulerHandler(null)
        type(f, R.id.et_search_keyword, "豪沃")
        click(f, R.id.tv_search)
        listed(f, c3)
        // Runs the held 天龙 work only after 豪沃's list is shown, then idles the main looper so
        // anything it posts is delivered before the assertion.
        held.forEach { it.run() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(c3), names(f))
        // An empty keyword brings back the unfiltered list but is not stored, so the history holds
        // only the two keywords, newest first.
        type(f, R.id.et_search_keyword, "")
        click(f, R.id.tv_search)
        listed(f, c3, c2, c1)
        assertEquals(listOf("豪沃", "天龙"), UserPrefs.sharedInstance.getSearchHistory())
        (view(f, R.id.et_search_keyword) as EditText).requestFocus()
        assertTrue(view(f, R.id.ll_search_history).isShown)
        find(view(f, R.id.fl_search_history), "豪沃")!!.performClick()
        listed(f, c3)
        tap(view(f, R.id.rv_car_list), c3)
        opened(a, "c3")
    }

    /**
     * Picks a city by searching in SelectCityFragment and checks that the used list behind it is
     * filtered and shows the city as a removable chip.
     */
    @Test
    fun cityPickerReturnsTheCityToItsStarter() {
        val a = launch()
        val f = used(a)
        listed(f, c3, c2, c1)
        click(f, R.id.tv_filter_city)
        val s = topIs<SelectCityFragment>(a)
        // Waits for the province list before typing the search.
        waitUntil { find(view(s, R.id.rv_city_list), "山东省") != null }
        type(s, R.id.et_search_city, "济南")
        tap(view(s, R.id.rv_search_result), "济南市")
        listed(f, c2)
        assertEquals(listOf("济南市", "×"), visibleTexts(view(f, R.id.rv_select_param)))
    }

    /**
     * Adds a new car of brand 重汽 (carType 2, id c9) and checks the brand list, the recommended
     * brands, and the overlay that opens for 重汽 with its title and share dialog. A truck tapped in
     * that overlay opens a WebViewFragment with the car's id.
     */
    @Test
    fun brandListAndItsTrucksOverlay() {
        server.add("cars", json("id" to "c9", "carType" to 2, "catTitle" to "重汽豪沃TX 新车", "bbCarType" to "3",
                "carImage" to "car/c3.jpg", "carBrand" to mapOf("id" to "b3", "name" to "重汽")))
        val a = launch()
        newPage(a, "报价大全")
        val f = frag<CarBrandFragment>(a)!!
        waitUntil { visibleTexts(view(f, R.id.rv_brand_list)).containsAll(listOf("东风", "解放", "重汽")) }
        assertEquals(listOf("解放", "东风"), visibleTexts(view(f, R.id.rv_recommend_brand)))
        tap(view(f, R.id.rv_brand_list), "重汽")
        waitUntil { find(a.window.decorView, "重汽豪沃TX 新车") != null }
        assertEquals("重汽", a.findViewById<TextView>(R.id.tv_title).text.toString())
        a.findViewById<View>(R.id.iv_right_image).performClick()
        // Waits for the share image inside the dialog to be shown, not only for some dialog to
        // exist.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.iv_share_image)?.isShown == true }
        assertEquals("重汽卡车报价大全", dialog().findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        dialog().findViewById<View>(R.id.btn_dialog_negative).performClick()
        tap(a.window.decorView, "重汽豪沃TX 新车")
        assertEquals("c9", topIs<WebViewFragment>(a).arguments!!.getString("car_id"))
    }

    /**
     * Publishes a trailer through CarEditFragment with business_type 2. It then checks that the
     * trailer market lists it only under its own type, while the default type shows 13米平板挂车.
     */
    @Test
    fun publishedTrailerListedUnderItsType() {
        signIn()
        val a = launch()
        val e = open(CarEditFragment.newInstance(Bundle().apply { putInt("business_type", 2) }))
        upload(a, e)
        type(e, R.id.et_car_title, "9米仓栅挂车")
        pick(e, R.id.fl_select_type, 1)
        type(e, R.id.et_car_price, "5")
        type(e, R.id.et_car_phone, "13900000000")
        click(e, R.id.btn_submit)
        waitUntil { toast() == "发布成功" }
        a.onBackPressed()
        newPage(a, "挂车集市")
        val f = frag<CarTrailerFragment>(a)!!
        val rv = view(f, R.id.rv_car_list) as RecyclerView
        // Reads the model text of each laid-out row, in the same way as names reads titles.
        fun types() = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_car_model)?.text?.toString() }
        listed(f, "13米平板挂车")
        assertEquals(listOf("平板挂车"), types())
        tap(view(f, R.id.rv_type_list), "仓栅挂车")
        listed(f, "9米仓栅挂车")
        assertEquals(listOf("仓栅挂车"), types())
        tap(rv, "9米仓栅挂车")
        // The id is read from the last entry of the server's car list, where the test expects the
        // car just published to have been added.
        opened(a, server.list("cars").last().str("id")!!)
    }

    /**
     * Adds a product car of model J6P in 济南市, then filters the product list by model and by a hot
     * city chosen in SelectCityFragment.
     */
    @Test
    fun productsByModelAndCity() {
        server.add("cars", json("carType" to 4, "catTitle" to "官网自营 解放J6P", "cityName" to "济南市",
                "carModels" to mapOf("id" to "m1", "name" to "J6P")))
        val a = launch()
        newPage(a, "官网自营")
        val f = frag<CarProductFragment>(a)!!
        listed(f, "官网自营 解放J6P", "官网自营 东风天龙KL")
        tap(view(f, R.id.rv_car_model), "J6P")
        listed(f, "官网自营 解放J6P")
        // A second tap on the same model clears the model filter, as the full list that follows
        // shows.
        tap(view(f, R.id.rv_car_model), "J6P")
        listed(f, "官网自营 解放J6P", "官网自营 东风天龙KL")
        click(f, R.id.tv_select_city)
        val s = topIs<SelectCityFragment>(a)
        tap(view(s, R.id.rv_hot_city), "广州市")
        listed(f, "官网自营 东风天龙KL")
        assertEquals("广州市", text(f, R.id.tv_select_city))
    }

    @Test
    fun newCarsListOpensDetail() {
        val a = launch()
        val f = open(NewCarsFragment())
        listed(f, "解放JH6 新车 550马力")
        // Checks that the row also shows its registration text.
        assertNotNull(find(view(f, R.id.rv_car_list), "2026-11上牌/"))
        tap(view(f, R.id.rv_car_list), "解放JH6 新车 550马力")
        val d = topIs<CarDetailFragment>(a)
        waitUntil { text(d, R.id.tv_car_name) == "解放JH6 新车 550马力" }
    }

    /**
     * Hosts DealerPagerAdapter in a hand-built ViewPager with a generated id, because a fragment
     * pager adapter needs a container id to attach its pages. Page 0 shows the dealer profile,
     * page 1 its trailers and page 2 its new cars; tapping a car opens its detail.
     */
    @Test
    fun dealerPagesShowProfileAndCars() {
        val a = launch()
        val vp = ViewPager(a).apply { id = View.generateViewId() }
        a.findViewById<ViewGroup>(android.R.id.content).addView(vp)
        vp.adapter = DealerPagerAdapter(a.supportFragmentManager, "d1")
        waitUntil { find(vp, "青岛重卡销售中心") != null && find(vp, "一级经销商") != null }
        vp.currentItem = 1
        waitUntil { find(vp, "13米平板挂车") != null }
        vp.currentItem = 2
        waitUntil { find(vp, "解放JH6 新车 550马力") != null }
        tap(vp, "解放JH6 新车 550马力")
        opened(a, "c4")
    }

    /**
     * With the car list emptied on the server, the used list must show its empty view.
     */
    @Test
    fun emptyListShowsEmptyView() {
        server.list("cars").clear()
        val f = used(launch())
        waitUntil { find(f.view, "暂无数据") != null }
    }

    @Test
    fun failedListShowsItsMessage() {
        // Makes that route answer with the given error message; the test waits for the toast and
        // for the refresh to stop, then expects no rows.
        server.failing["car/getCarListByCondition"] = "车源服务异常"
        val f = used(launch())
        waitUntil { toast() == "车源服务异常" && !(view(f, R.id.pr_layout) as PullRefreshLayout).isRefreshing() }
        assertEquals(emptyList<String>(), names(f))
    }
}
