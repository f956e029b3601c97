/*
 * Robolectric tests for the home tabs of MainActivity: the index page's sections and menu links,
 * the banner web page with its back handling and file chooser, the video grid's paging and
 * refresh, the news type filter, publishing a post behind login, empty lists and failed requests.
 * Every test signs out first, fills the fresh server before launch(), and then waits on visible
 * text. Tabs are switched through the TabLayout. Lists are scrolled to their end to trigger
 * load-more, and the IO scheduler is swapped out to hold a request until the test releases it.
 */
package com.zalnevex.app.shell

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.lahuoshenche.app.R
import com.logex.pullrefresh.PullRefreshLayout
import com.zalnevex.app.TestServer
import com.zalnevex.app.dialog
import com.zalnevex.app.find
import com.zalnevex.app.json
import com.zalnevex.app.launch
import com.zalnevex.app.signIn
import com.zalnevex.app.signOut
import com.zalnevex.app.top
import com.zalnevex.app.ui.LoginActivity
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.ui.cars.PostPubFragment
import com.zalnevex.app.ui.home.NewFragment
import com.zalnevex.app.ui.home.UsedFragment
import com.zalnevex.app.ui.index.NewsFragment
import com.zalnevex.app.ui.index.PostFragment
import com.zalnevex.app.ui.index.VideoFragment
import com.zalnevex.app.ui.main.MainFragment
import com.zalnevex.app.ui.news.NewsDetailFragment
import com.zalnevex.app.ui.video.VideoPageFragment
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.visibleTexts
import com.zalnevex.app.waitUntil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomePagesTest {
    private val server = TestServer.fresh()

    /**
     * Each test starts signed out; the publish test signs in itself.
     */
    @Before
    fun setUp() = signOut()

    /**
     * getTabAt(i)!! fails the test if the tab index is out of range.
     */
    private fun page(a: MainActivity, i: Int) = a.findViewById<TabLayout>(R.id.tab_home).getTabAt(i)!!.select()

    private fun list(f: android.support.v4.app.Fragment?, id: Int) = f!!.view!!.findViewById<RecyclerView>(id)

    private fun hasText(v: View?, s: String) = find(v, s) != null

    /** Scrolls [rv] to its end until [s] shows there. */
    private fun scrollUntil(rv: RecyclerView, s: String) = waitUntil { rv.scrollToPosition(rv.adapter!!.itemCount - 1); hasText(rv, s) }

    @Test
    fun indexShowsEverySectionAndMenuLinksToPage() {
        // One entry is added per index section so the wait below can find each of them.
        server.add("banners", json("carImage" to "b3.jpg", "url" to "page/b3.html"))
        server.add("indexMenu", json("name" to "看视频", "link" to "app://videoCar"))
        server.add("news", json("postTitle" to "新品头条", "postType" to 1))
        server.add("cars", json("catTitle" to "推荐好车", "carType" to 1, "carIsHomePage" to 1, "carPrice" to 20))
        server.add("posts", json("postTitle" to "求购自卸车", "effectname" to "王"))
        server.add("videos", json("remarks" to "新车视频", "username" to "王"))
        val a = launch()
        waitUntil { visibleTexts(a.window.decorView).containsAll(listOf("看视频", "新品头条", "推荐好车", "求购自卸车", "新车视频")) &&
                a.findViewById<ViewPager>(R.id.vp_index_loop).adapter?.count == 3 }
        clickRow(a.window.decorView, "看视频")
        assertEquals(1, a.findViewById<ViewPager>(R.id.vp_home).currentItem)
    }

    @Test
    fun indexLinksReachMainTabs() {
        server.add("indexMenu", json("name" to "二手好车", "link" to "app://handCar"))
        server.add("indexMenu", json("name" to "特价车", "link" to "app://specialCar"))
        val a = launch()
        // A tab chosen before the 新车 page was first shown stays chosen.
        frag<NewFragment>(a)!!.selectTab(1)
        a.findViewById<View>(R.id.btn_container_new).performClick()
        assertEquals(1, a.findViewById<ViewPager>(R.id.vp_new).currentItem)
        a.findViewById<View>(R.id.btn_container_index).performClick()
        waitUntil { hasText(a.window.decorView, "特价车") }
        clickRow(a.window.decorView, "二手好车")
        assertFalse(frag<UsedFragment>(a)!!.isHidden)
        a.findViewById<View>(R.id.btn_container_index).performClick()
        clickRow(a.window.decorView, "特价车")
        idle(300)
        assertFalse(frag<NewFragment>(a)!!.isHidden)
        assertEquals(2, a.findViewById<ViewPager>(R.id.vp_new).currentItem)
    }

    @Test
    fun bannerOpensWebPageBackGoesBackThenCloses() {
        val url = server.baseUrl + "page/promo.html"
        server.objects["page/promo.html"] = "<html>promo</html>".toByteArray()
        // Only this banner remains, so the pager's first child opens the promo URL that
        // server.objects serves.
        server.list("banners").clear()
        server.add("banners", json("carImage" to "p.jpg", "url" to url))
        val a = launch()
        val vp = a.findViewById<ViewPager>(R.id.vp_index_loop)
        waitUntil { vp.childCount > 0 }
        vp.getChildAt(0).performClick()
        val web = top(a) as WebViewFragment
        // Returns null until the fragment has added its WebView.
        fun wv() = web.view!!.findViewById<ViewGroup>(R.id.fl_web_container).getChildAt(0) as? WebView
        waitUntil { wv() != null }
        val shadow = shadowOf(wv())
        assertEquals(url, shadow.lastLoadedUrl)
        // Two history entries give the WebView a page to go back to.
        shadow.pushEntryToHistory(url)
        shadow.performSuccessfulPageLoadClientCallbacks()
        shadow.pushEntryToHistory(server.baseUrl + "page/next.html")
        wv()!!.loadUrl(server.baseUrl + "page/next.html")
        idle(100)
        // The page's file chooser is answered when the camera is refused, so the page can ask again.
        var answer: Array<Uri>? = null
        // Opens the page's file chooser for images, without capture.
        shadow.webChromeClient!!.onShowFileChooser(wv()!!, ValueCallback { answer = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent(): android.content.Intent? = null
        })
        // Choosing "拍照" asks for the camera permission, which is refused below.
        find(dialog(), "拍照")!!.performClick()
        idle(100)
        val asked = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A refusal answers the chooser with an empty array, not null, so the page can ask again.
        assertEquals(0, answer?.size)
        // With web history present, the screen shows a close button.
        assertNotNull(find(web.view, "关闭"))
        a.onBackPressed()
        // The first back goes back in the WebView and stays on the same fragment; the second back
        // leaves the page.
        assertEquals(1, shadow.goBackInvocations)
        assertSame(web, top(a))
        a.onBackPressed()
        assertTrue(top(a) is MainFragment)
    }

    @Test
    fun videoGridPagesRefreshesAndOpensPlayer() {
        // Twelve extra videos make the grid need more than one page.
        repeat(12) { server.add("videos", json("remarks" to "车视频$it", "username" to "王")) }
        val a = launch()
        page(a, 1)
        val f = frag<VideoFragment>(a)
        val rv = list(f, R.id.rv_video_list)
        waitUntil { rv.adapter != null }
        scrollUntil(rv, a.getString(R.string.load_more_no_more))
        // 16 is the adapter's item count once paging has ended.
        assertEquals(16, rv.adapter!!.itemCount)
        rv.scrollToPosition(0)
        server.add("videos", json("remarks" to "最新视频", "username" to "王"))
        // Pull-to-refresh must reload from the first page and pick up the video added after paging
        // ended.
        f!!.view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
        waitUntil { hasText(rv, "最新视频") }
        clickRow(rv, "最新视频")
        assertTrue(top(a) is VideoPageFragment)
    }

    @Test
    fun newsTypeFilterAndOpenDetail() {
        server.add("news", json("postTitle" to "挂车评测", "postType" to 2))
        val a = launch()
        page(a, 2)
        val f = frag<NewsFragment>(a)
        val rv = list(f, R.id.rv_news_list)
        waitUntil { hasText(rv, "东风天龙新品发布") && hasText(f!!.view, "评测") }
        // Ten type-1 news items fill a page, so scrolling to the end sends a load-more request.
        repeat(10) { server.add("news", json("postTitle" to "行业资讯$it", "postType" to 1)) }
        clickRow(list(f, R.id.rv_news_type), "行业")
        waitUntil { hasText(rv, "行业资讯9") && !hasText(rv, "挂车评测") }
        // 行业's next page is held until 评测's first page has come: it must not land.
        val held = ArrayList<Runnable>()
        // IO tasks are collected instead of run, holding back the next 行业 page.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { r -> held += r } }
        // The wait ends as soon as a load-more task has been held.
        waitUntil { rv.scrollToPosition(rv.adapter!!.itemCount - 1); held.isNotEmpty() }
        // Restored before switching types, so 评测's first page loads normally.
        RxJavaPlugins.setIoSchedulerHandler(null)
        clickRow(list(f, R.id.rv_news_type), "评测")
        waitUntil { hasText(rv, "挂车评测") && !hasText(rv, "行业资讯") }
        held.forEach { it.run() }
        // Runs the held task late and idles the main looper so its answer is delivered.
        shadowOf(Looper.getMainLooper()).idle()
        // The late 行业 page must not replace or extend 评测's list.
        assertTrue(hasText(rv, "挂车评测") && !hasText(rv, "东风天龙新品发布"))
        clickRow(rv, "挂车评测")
        assertTrue(top(a) is NewsDetailFragment)
    }

    @Test
    fun buyRequestsListAndPublishBehindLogin() {
        server.add("posts", json("postTitle" to "求购自卸车", "effectname" to "王", "effecttel" to "13900000000"))
        val a = launch()
        page(a, 3)
        val f = frag<PostFragment>(a)
        waitUntil { hasText(list(f, R.id.rv_post_list), "求购自卸车") }
        val publish = f!!.view!!.findViewById<View>(R.id.btn_post_publish)
        // Signed out, the publish button starts LoginActivity and does not open the publish
        // screen.
        publish.performClick()
        assertEquals(LoginActivity::class.java.name, started(a))
        assertFalse(top(a) is PostPubFragment)
        signIn()
        publish.performClick()
        assertTrue(top(a) is PostPubFragment)
        // Once signed in, the same button opens the publish screen and starts no activity.
        assertNull(started(a))
    }

    @Test
    fun emptyListsShowEmptyView() {
        // Empty server lists must show the "暂无数据" view on both tabs.
        server.list("videos").clear()
        server.list("posts").clear()
        val a = launch()
        page(a, 1)
        waitUntil { hasText(frag<VideoFragment>(a)!!.view, "暂无数据") }
        page(a, 3)
        waitUntil { hasText(frag<PostFragment>(a)!!.view, "暂无数据") }
    }

    @Test
    fun failedRequestsShowTheirMessage() {
        // The video grid's first request fails; the wait also requires the refresh spinner to
        // stop.
        server.failing["car/video/getVideoByCondition"] = "视频服务异常"
        // Ten news items fill the first page, so scrolling triggers a load-more.
        repeat(10) { server.add("news", json("postTitle" to "资讯$it", "postType" to 1)) }
        val a = launch()
        page(a, 1)
        waitUntil { ShadowToast.getTextOfLatestToast() == "视频服务异常" &&
                !frag<VideoFragment>(a)!!.view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).isRefreshing() }
        page(a, 2)
        val rv = list(frag<NewsFragment>(a), R.id.rv_news_list)
        waitUntil { hasText(rv, "资讯9") }
        // The failure is set only after the first page has loaded, so only load-more fails,
        // showing the failed footer and the toast.
        server.failing["car/video/getUserPostList2"] = "资讯服务异常"
        scrollUntil(rv, a.getString(R.string.load_more_failed))
        assertEquals("资讯服务异常", ShadowToast.getTextOfLatestToast())
    }
}
