/*
 * Robolectric tests for the video feed and the screens around it. They cover playback of the
 * chosen video, loading more at the end, likes, the author's page, video comments and replies, and
 * the brand and model filter. Feeds are opened with entities parsed from the fresh server's JSON,
 * so likes and comments hit the same records the assertions read back. top() waits until the last
 * fragment has the wanted type and is resumed before a test touches it. Two tests swap the RxJava
 * IO scheduler for a do-nothing executor, so requests never answer, and restore it afterwards.
 */
package com.zalnevex.app.news

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lahuoshenche.app.R
import com.zalnevex.app.TestServer
import com.zalnevex.app.adapter.VideoFeedAdapter
import com.zalnevex.app.find
import com.zalnevex.app.json
import com.zalnevex.app.launch
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.open
import com.zalnevex.app.signIn
import com.zalnevex.app.ui.video.CarVideoPageFragment
import com.zalnevex.app.ui.video.CommentListFragment
import com.zalnevex.app.ui.video.VideoPageFragment
import com.zalnevex.app.ui.video.VideoUserFragment
import com.zalnevex.app.visibleTexts
import com.logex.videoplayer.JCVideoPlayer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubserver.str

/**
 * The screen height lets whole pages and rows be laid out as children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class VideoTest {
    private val server = TestServer.fresh()
    private val activity = launch()

    /**
     * Returns the server's own record, so edits made through it change what the server returns; it
     * throws if the id is missing.
     */
    private fun video(id: String) = server.list("videos").first { it.str("id") == id }

    private fun feed(vararg ids: String) = open(VideoPageFragment.newInstance(Bundle().apply {
        putParcelableArrayList("video_list", ArrayList(ids.map { entity<VideoListEntity>(video(it)) }))
    }))

    private fun list(f: Fragment) = f.view!!.findViewById<RecyclerView>(R.id.rv_video_list)

    /**
     * Waits for the first page to be laid out before returning it.
     */
    private fun page(f: Fragment): View {
        await { list(f).childCount > 0 }
        return list(f).getChildAt(0)
    }

    private inline fun <reified T : Fragment> top(): T {
        // Waiting for the resumed state keeps tests from touching a fragment that is still being
        // added.
        await { activity.supportFragmentManager.fragments.last().let { it is T && it.isResumed } }
        return activity.supportFragmentManager.fragments.last() as T
    }

    @Test
    fun feedPlaysTheTappedVideoAndLoadsMoreAtTheEnd() {
        signIn("u1")
        // Registers each clip's URL with the media player shadow (1000 ms long, no preparation
        // delay) so playback can start.
        for (id in listOf("v1", "v2", "v3")) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video/$id.mp4"), ShadowMediaPlayer.MediaInfo(1000, 0))
        val f = open(VideoPageFragment.newInstance(Bundle().apply {
            putParcelableArrayList("video_list", ArrayList(listOf("v3", "v2").map { entity<VideoListEntity>(video(it)) }))
            putInt("select_position", 1)
        }))
        // Opened on the page's last video: that one plays and the next page comes.
        await { list(f).adapter!!.itemCount == 3 && JCVideoPlayer.current?.url == "video/v2.mp4" }
        // The next page is appended after the opened items: v3, v2, then v1.
        val adapter = list(f).adapter as VideoFeedAdapter
        assertEquals(listOf("v3", "v2", "v1"), (0..2).map { adapter.getItem(it).id })
        // A comment written there shows in that page's count.
        val count = { list(f).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_video_comment) }
        count().performClick()
        val c = top<CommentListFragment>()
        await { visibleTexts(c.view).contains("暂无评论") }
        c.view!!.findViewById<View>(R.id.ll_comment_pub).performClick()
        send("好车")
        await { visibleTexts(c.view).contains("1条评论") }
        activity.onBackPressed()
        // Returning from the comments must update that page's comment count.
        await { count().text == "1" }
    }

    @Test
    fun likeVideoOnce() {
        signIn("u2")
        val like = page(feed("v1")).findViewById<TextView>(R.id.tv_video_like)
        // v1 starts with 2 likes on the server.
        assertEquals("2", like.text)
        like.performClick()
        await { video("v1").str("praiseNub") == "3" }
        assertEquals("3", like.text)
        assertTrue(like.isSelected)
        // A second tap by the same user must not send another like; the sleep gives any request
        // time to reach the server before the count is read.
        like.performClick()
        Thread.sleep(500)
        await { true }
        assertEquals("3", video("v1").str("praiseNub"))
        // A reloaded feed without the user's like state: a second like changes nothing.
        val again = page(feed("v1")).findViewById<TextView>(R.id.tv_video_like)
        again.performClick()
        // The reloaded page lacks the like state, so the tap raises the shown count to 4, while
        // the server keeps 3 because it counts one like per user.
        assertEquals("4", again.text)
        Thread.sleep(500)
        await { true }
        assertEquals("3", video("v1").str("praiseNub"))
    }

    @Test
    fun authorPageShowsProfileAndVideos() {
        // Sets the like counts to 11, 22 and 33; the author page expects v1 and v3 but not v2.
        for ((id, n) in listOf("v1" to 11, "v2" to 22, "v3" to 33)) video(id).addProperty("praiseNub", n)
        page(feed("v1")).findViewById<View>(R.id.iv_user_avatar).performClick()
        val u = top<VideoUserFragment>()
        // "点赞44" is the sum 11 + 33 over the author's two videos, and "作品2" is their count.
        await { visibleTexts(list(u)).containsAll(listOf("11", "33")) &&
                visibleTexts(u.view).containsAll(listOf("张师傅", "联系方式: 13800000001", "点赞44", "作品2")) }
        assertFalse(visibleTexts(u.view).contains("22"))
        // Left before its answers come: the loading dialog closes with the page.
        activity.onBackPressed()
        // An executor that drops every task keeps the author page's requests from ever answering.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { } }
        page(feed("v1")).findViewById<View>(R.id.iv_user_avatar).performClick()
        top<VideoUserFragment>()
        activity.onBackPressed()
        await { activity.supportFragmentManager.fragments.last() is VideoPageFragment }
        // The normal IO scheduler is restored before the check.
        RxJavaPlugins.setIoSchedulerHandler(null)
        // Leaving the page must also close its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun commentReplyAndDeleteOnAVideo() {
        signIn("u1")
        val f = feed("v2")
        val count = { page(f).findViewById<TextView>(R.id.tv_video_comment) }
        count().performClick()
        var c = top<CommentListFragment>()
        // A video with no comments shows both "0条评论" and the empty view.
        await { visibleTexts(c.view).containsAll(listOf("0条评论", "暂无评论")) }
        c.view!!.findViewById<View>(R.id.ll_comment_pub).performClick()
        send("拍得好")
        await { visibleTexts(c.view).containsAll(listOf("拍得好", "1条评论")) }
        // The comment is stored with the video's id as its topicid.
        assertEquals("v2", server.list("comments").last().str("topicid"))
        activity.onBackPressed()
        await { count().text == "1" }

        count().performClick()
        // The type argument is inferred from c's declared type.
        c = top()
        val rv = c.view!!.findViewById<RecyclerView>(R.id.rv_comment_list)
        await { visibleTexts(rv).contains("拍得好") }
        rv.getChildAt(0).performClick()
        send("谢谢")
        await { visibleTexts(rv).contains("张师傅：谢谢") }
        val replies = { rv.getChildAt(0).findViewById<RecyclerView>(R.id.rv_reply_list) }
        replies().getChildAt(0).performClick()
        send("不客气")
        await { visibleTexts(rv).contains("张师傅回复张师傅：不客气") }

        // Deleting the reply to the comment leaves only the nested reply on the server.
        replies().getChildAt(0).performLongClick()
        confirm()
        await { !visibleTexts(rv).contains("张师傅：谢谢") }
        assertEquals(listOf("不客气"), server.list("replies").map { it.str("remarks") })
        rv.getChildAt(0).performLongClick()
        confirm()
        // Deleting the comment brings the count back to zero.
        await { visibleTexts(c.view).containsAll(listOf("0条评论", "暂无评论")) }
        assertTrue(server.list("comments").none { it.str("topicid") == "v2" })
    }

    @Test
    fun carVideosByBrandAndModel() {
        // A second video of brand b2 with a different model (m9), so the model filter has
        // something to exclude.
        server.add("videos", json("userid" to "u2", "remarks" to "东风其他", "carBrandId" to "b2", "carModleId" to "m9"))
        val f = open(CarVideoPageFragment.newInstance())
        val brands = f.view!!.findViewById<RecyclerView>(R.id.rv_car_brand)
        await { visibleTexts(brands).contains("东风") && visibleTexts(list(f)).contains("JH6 上路") }
        // The click goes to the whole row, because that is where the list's click listener sits.
        rowOf(find(brands, "东风")!!).performClick()
        // Filtering by brand shows both b2 videos and hides the others.
        await { visibleTexts(list(f)).containsAll(listOf("天龙 试驾", "东风其他")) && !visibleTexts(list(f)).contains("JH6 上路") }
        rowOf(find(list(f), "天龙")!!).performClick()
        // Filtering by model keeps only that model's video.
        await { visibleTexts(list(f)).contains("天龙 试驾") && !visibleTexts(list(f)).contains("东风其他") }
    }

    /**
     * Climbs the parents until it reaches a direct child of a RecyclerView; the cast fails if
     * there is no RecyclerView above v.
     */
    private fun rowOf(v: View): View = if (v.parent is RecyclerView) v else rowOf(v.parent as View)
}
