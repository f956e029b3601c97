/*
 * Checks that the home page's news list loads page after page until its end footer shows, and that
 * a failed refresh shows the retry footer. The test adds 12 news items to the server and reaches
 * NewsFragment through the child fragment managers of MainFragment and HomeFragment. It scrolls to
 * the last row on every poll so that the list keeps asking for more.
 */
package com.zalnevex.app.core

import android.support.v7.widget.RecyclerView
import com.google.gson.JsonObject
import com.lahuoshenche.app.R
import com.logex.pullrefresh.PullRefreshLayout
import com.zalnevex.app.TestServer
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.ui.home.HomeFragment
import com.zalnevex.app.ui.index.NewsFragment
import com.zalnevex.app.ui.main.MainFragment
import com.zalnevex.app.visibleTexts
import com.zalnevex.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseListFragmentTest {

    @Test
    fun pagesByLastAutoIdUntilNoMoreAndShowsFailure() {
        val server = TestServer.fresh()
        repeat(12) { server.add("news", JsonObject().apply { addProperty("postTitle", "N$it") }) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.supportFragmentManager.fragments.any { it is MainFragment } }
        val home = main.supportFragmentManager.fragments.first { it is MainFragment }
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // Page 2 of the home page holds the news list.
        home.selectPage(2)
        waitUntil { home.childFragmentManager.fragments.any { it is NewsFragment && it.view != null } }
        val news = home.childFragmentManager.fragments.first { it is NewsFragment }.view!!
        val rv = news.findViewById<RecyclerView>(R.id.rv_news_list)
        // On each poll it scrolls to the last adapter position, so any load-more on reaching the
        // end can fire; it gives up after 20000 ms.
        fun footer(text: String) = waitUntil(20000) {
            rv.adapter?.let { rv.scrollToPosition(it.itemCount - 1) }
            text in visibleTexts(rv)
        }
        footer("没有更多了")
        // The server starts with 3 news items, 12 are added, and the footer takes one more row, so
        // the count is 15 + 1.
        assertEquals(15 + 1, rv.adapter!!.itemCount)
        assertTrue("重卡市场11月销量解读" in visibleTexts(rv))

        // Makes the news route fail so that the pull refresh ends in the failure footer.
        server.failing["car/video/getUserPostList2"] = "服务器繁忙"
        news.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
        footer("加载失败，点击重试")
    }
}
