/*
 * Robolectric tests for the signed-in user's own list screens: cars, videos, collects, records,
 * posts and messages. Each test opens one list fragment against a fresh TestServer and waits until
 * the rows show the expected text. It then taps a button inside a row and checks both the rows
 * that remain and the server's collection. The helpers rv and rows read only the RecyclerView's
 * attached children, so row indexes are child positions. opened and call check navigation and the
 * dial intent. setUp must sign in before launching, because every screen here lists the signed-in
 * user's own data.
 */
package com.zalnevex.app.mine

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.logex.pullrefresh.PullRefreshLayout
import com.zalnevex.app.TestServer
import com.zalnevex.app.dialog
import com.zalnevex.app.find
import com.zalnevex.app.json
import com.zalnevex.app.launch
import com.zalnevex.app.open
import com.zalnevex.app.signIn
import com.zalnevex.app.top
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.cars.CarEditFragment
import com.zalnevex.app.ui.person.*
import com.zalnevex.app.visibleTexts
import com.zalnevex.app.waitUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.str

/**
 * The tall screen qualifier lets every row be laid out as a child view, which rows() needs because
 * it only walks attached children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class MyListsTest {
    /**
     * JUnit builds a new instance per test, so each test starts from its own fresh server data.
     */
    private val server = TestServer.fresh()
    private lateinit var a: MainActivity

    @Before
    fun setUp() {
        // signIn runs before launch, so the activity is created after the sign-in state is set.
        signIn()
        a = launch()
    }

    /**
     * f.view!! throws if the fragment has no view yet; id defaults to the main list.
     */
    private fun rv(f: BaseFragment, id: Int = R.id.rv_list) = f.view!!.findViewById<RecyclerView>(id)

    /** The [field] text of each row. */
    private fun rows(f: BaseFragment, field: Int, id: Int = R.id.rv_list) = rv(f, id).run {
        (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(field)?.text?.toString() }
    }

    /** Taps [s] in a row once paging has ended (an answer to load-more after a tap would replace the list). */
    private fun tap(f: BaseFragment, row: Int, s: String, id: Int = R.id.rv_list) {
        // Until the "没有更多了" footer is drawn, find returns null and the wait keeps polling.
        waitUntil { find(rv(f, id), "没有更多了") != null }
        // row is a child index, not an adapter position, and !! fails the test if that row has no
        // view showing s.
        find(rv(f, id).getChildAt(row), s)!!.performClick()
    }

    /**
     * Ids are returned in the server's list order, which the video test compares against directly.
     */
    private fun ids(name: String) = server.list(name).map { it.str("id") }

    /** The top screen is [cls] with this car; back to [f]. */
    private fun opened(cls: Class<*>, carId: String, f: BaseFragment) {
        // The class must match exactly; a subclass of cls would never satisfy this wait.
        waitUntil { top(a).javaClass == cls }
        // The opened screen must carry the tapped car in its "car_id" argument.
        assertEquals(carId, top(a).arguments!!.getString("car_id"))
        top(a).pop()
        // Identity (===) checks that the same fragment instance is back on top, not a newly
        // created one.
        waitUntil { top(a) === f }
    }

    private fun call(phone: String) {
        // The permission is granted before the dialog's call button is pressed, so pressing it can
        // start the call instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // The confirm dialog must show the number that will be dialled.
        assertNotNull(find(dialog(), phone))
        find(dialog(), "呼叫")!!.performClick()
        val intent = shadowOf(a).nextStartedActivity
        // Comparing the action and the URI as one pair reports both values in a single failure
        // message.
        assertEquals(Intent.ACTION_CALL to "tel:$phone", intent.action to intent.data.toString())
    }

    @Test
    fun myCarsRefreshEditAndDelete() {
        val f = open(MyCarsFragment.newInstance(Bundle().apply { putInt("car_type", 1) }))
        val c1 = "解放J6P 460马力 牵引车"
        val c3 = "重汽豪沃 380马力 自卸车"
        // Rows come with the third car first and the first car second.
        waitUntil { rows(f, R.id.tv_car_name) == listOf(c3, c1) }
        // Refreshing row 1 (car c1) moves it to the top: c3, c1 becomes c1, c3.
        tap(f, 1, "刷新")
        waitUntil { rows(f, R.id.tv_car_name) == listOf(c1, c3) }
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast())
        // After the refresh, row 1 is c3, so editing must open the edit screen for c3.
        tap(f, 1, "编辑")
        opened(CarEditFragment::class.java, "c3", f)
        // Row 0 is now c1; deleting it must remove it both from the list and from the server.
        tap(f, 0, "删除")
        waitUntil { rows(f, R.id.tv_car_name) == listOf(c3) }
        assertFalse("c1" in ids("cars"))
    }

    @Test
    fun myVideosRefreshAndDelete() {
        val f = open(MyVideoFragment())
        waitUntil { rows(f, R.id.tv_video_title) == listOf("JH6 上路", "J6P 实拍") }
        // Refreshing the second video moves it to the top, so row 0 is then the one that is
        // deleted.
        tap(f, 1, "刷新")
        waitUntil { rows(f, R.id.tv_video_title) == listOf("J6P 实拍", "JH6 上路") }
        tap(f, 0, "删除")
        waitUntil { rows(f, R.id.tv_video_title) == listOf("JH6 上路") }
        // Only v1 is gone, which shows that the deleted row was v1.
        assertEquals(listOf("v2", "v3"), ids("videos"))
    }

    @Test
    fun myCollectOpensCarAndUncollects() {
        // Adds a collect linking user u1 to car c2, so the list has exactly one row.
        server.add("collects", json("userid" to "u1", "carId" to "c2"))
        val f = open(MyCollectFragment())
        waitUntil { rows(f, R.id.tv_car_name) == listOf("东风天龙 420马力 载货车") }
        click(rv(f).getChildAt(0), R.id.ll_swipe_main)
        // Clicking the row's main area opens the detail screen for the collected car.
        opened(CarDetailFragment::class.java, "c2", f)
        tap(f, 0, "删除")
        waitUntil { visibleTexts(f.view).contains("暂无数据") }
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast())
        // The uncollect must also empty the server's collects.
        assertTrue(server.list("collects").isEmpty())
    }

    @Test
    fun myRecordOpensCarAndDeletesRow() {
        server.add("records", json("userid" to "u1", "carId" to "c2", "type" to 1))
        val f = open(MyRecordFragment())
        waitUntil { rows(f, R.id.tv_car_name) == listOf("东风天龙 420马力 载货车") }
        click(rv(f).getChildAt(0), R.id.ll_swipe_main)
        opened(CarDetailFragment::class.java, "c2", f)
        tap(f, 0, "删除")
        waitUntil { visibleTexts(f.view).contains("暂无数据") }
    }

    @Test
    fun myPostsCallAndDelete() {
        // The post added here is listed before the existing post.
        server.add("posts", json("userid" to "u1", "postTitle" to "求购挂车"))
        val f = open(MyPostFragment())
        waitUntil { rows(f, R.id.tv_car_name, R.id.rv_post_list) == listOf("求购挂车", "求购牵引车") }
        // "拨打" on row 1 calls the existing post's contact number.
        find(rv(f, R.id.rv_post_list).getChildAt(1), "拨打")!!.performClick()
        call("13800000001")
        tap(f, 1, "删除", R.id.rv_post_list)
        // Deleting a post needs a second confirmation in a dialog.
        find(dialog(), "确定")!!.performClick()
        waitUntil { rows(f, R.id.tv_car_name, R.id.rv_post_list) == listOf("求购挂车") }
        // Row 1 was post p1, so p1 must be gone from the server.
        assertFalse("p1" in ids("posts"))
    }

    @Test
    fun myMessagesShowAndCall() {
        server.add("messages", json("userid" to "u1", "phone" to "13900000009", "message" to "想看车"))
        // The second message belongs to u2; the expected list holds only u1's message, so other
        // users' messages are filtered out.
        server.add("messages", json("userid" to "u2", "phone" to "13900000008", "message" to "别人的"))
        val f = open(MyMessageFragment())
        waitUntil { rows(f, R.id.tv_msg_content, R.id.rv_msg_list) == listOf("想看车") }
        // Tapping a message row opens the call dialog for the sender's phone.
        rv(f, R.id.rv_msg_list).getChildAt(0).performClick()
        call("13900000009")
    }

    @Test
    fun failedRequestsShowTheirMessage() {
        server.add("collects", json("userid" to "u1", "carId" to "c2"))
        val f = open(MyCollectFragment())
        waitUntil { rows(f, R.id.tv_car_name).size == 1 }
        // Removing car c2 makes the uncollect request fail on the server, whose error text then
        // shows as a toast.
        server.list("cars").removeIf { it.str("id") == "c2" }
        tap(f, 0, "删除")
        waitUntil { ShadowToast.getTextOfLatestToast() == "记录不存在 c2" }
        // The failed request leaves the collect in place.
        assertEquals(1, server.list("collects").size)
        // Every request to this endpoint now answers with the given error message.
        server.failing["car/video/getVideoList"] = "服务器繁忙"
        val v = open(MyVideoFragment())
        // The wait also requires the refresh spinner to stop, so a failed load must end the
        // refresh.
        waitUntil { ShadowToast.getTextOfLatestToast() == "服务器繁忙" && !v.view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).isRefreshing() }
        assertTrue(rows(v, R.id.tv_video_title).isEmpty())
    }
}
