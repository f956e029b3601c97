/*
 * Robolectric tests for the news detail screen. They cover the article body, related news, trucks
 * of the article's brand, the browsing count, the comment, reply and delete flows, and the comment
 * rules for signed-out users, blank input and other users' comments. Each instance adds one
 * article to a fresh server before launching the activity. openNews parses that server JSON into a
 * NewsListEntity, so the screen works on the article's server id. The NewsKit helpers drive the
 * comment dialog, and each step is checked both on screen and in the server's collections.
 */
package com.zalnevex.app.news

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.lahuoshenche.app.R
import com.zalnevex.app.TestServer
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.json
import com.zalnevex.app.launch
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.open
import com.zalnevex.app.signIn
import com.zalnevex.app.ui.LoginActivity
import com.zalnevex.app.ui.news.NewsDetailFragment
import com.zalnevex.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.str

/**
 * The tall screen lets the comment list lay out all its rows as children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class NewsDetailTest {
    private val server = TestServer.fresh()
    /**
     * postType 2 and carBrandid b2 decide which related news and which brand trucks the screen
     * must show.
     */
    private val news = server.add("news", json("postTitle" to "天龙评测", "remarks2" to "<p>正文在此</p>",
            "postType" to 2, "iszonghe" to 0, "carBrandid" to "b2", "author" to "编辑"))
    /**
     * Field initializers run in order, so the activity launches after the article is already on
     * the server.
     */
    private val activity = launch()

    /**
     * The article is parsed from the server's JSON object, so its id matches the server record
     * that later checks look up.
     */
    private fun openNews() = open(NewsDetailFragment.newInstance(Bundle().apply { putParcelable("news", entity<NewsListEntity>(news)) }))

    private fun comments(f: NewsDetailFragment) = f.view!!.findViewById<RecyclerView>(R.id.rv_comment_list)

    @Test
    fun showsArticleRelatedNewsAndBrandTrucks() {
        server.add("news", json("postTitle" to "挂车选购指南", "postType" to 2))
        // The car's nested brand id b2 matches the article's carBrandid, and that match is what
        // puts the car in the brand section.
        server.add("cars", json("catTitle" to "东风天龙 推荐", "carType" to 1, "carIsHomePage" to 1, "carIsSell" to 0,
                "carPrice" to 30, "carBrand" to mapOf("id" to "b2")))
        val f = openNews()
        await { visibleTexts(f.view).containsAll(listOf("挂车选购指南", "东风天龙 推荐")) }
        // These two texts must not show; entries outside the article's type and brand are filtered
        // out.
        assertFalse(visibleTexts(f.view).any { it == "解放J6P 460马力 牵引车" || it == "东风天龙新品发布" })
        // The article body is rendered in a WebView added as the first child of the detail
        // container.
        val web = f.view!!.findViewById<ViewGroup>(R.id.ll_news_detail).getChildAt(0) as WebView
        // The article's HTML reaches the WebView through loadDataWithBaseURL.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<p>正文在此</p>"))
        // Opening the article raises its browsingNub on the server to 1.
        await { server.list("news").first { it.str("id") == news.str("id") }.str("browsingNub") == "1" }
    }

    private fun row(f: NewsDetailFragment) = comments(f).getChildAt(0)

    private fun reply(f: NewsDetailFragment, i: Int) = row(f).findViewById<RecyclerView>(R.id.rv_reply_list).getChildAt(i)

    /**
     * The comment count is read from the activity, not from the fragment's view, and shows an
     * empty string when there are no comments.
     */
    private fun count() = activity.findViewById<TextView>(R.id.tv_comment_count).text.toString()

    @Test
    fun commentReplyAndDeleteReachTheirEndpoints() {
        signIn("u1")
        val f = openNews()
        await { visibleTexts(f.view).contains("暂无评论") }
        // Tapping the publish bar opens the comment dialog that send() fills in.
        activity.findViewById<View>(R.id.ll_comment_pub).performClick()
        send("好文章")
        await { visibleTexts(comments(f)).contains("好文章") && count() == "1" }
        // The new comment is stored with the article's id as its topicid.
        assertEquals(news.str("id"), server.list("comments").last().str("topicid"))

        // Clicking a comment row opens a reply to that comment; clicking a reply opens a reply to
        // that reply.
        row(f).performClick()
        send("同意")
        await { visibleTexts(comments(f)).contains("张师傅：同意") }
        reply(f, 0).performClick()
        send("再议")
        await { visibleTexts(comments(f)).contains("张师傅回复张师傅：再议") }
        // Both the reply to the comment and the reply to the reply are stored.
        assertEquals(2, server.list("replies").size)

        // A long click on a reply asks for confirmation before deleting it.
        reply(f, 0).performLongClick()
        confirm()
        await { !visibleTexts(comments(f)).contains("张师傅：同意") }
        // Deleting the first reply leaves the nested reply on the server.
        assertEquals(listOf("再议"), server.list("replies").map { it.str("remarks") })

        row(f).performLongClick()
        confirm()
        // With the last comment gone, the count shows an empty string, not "0".
        await { visibleTexts(comments(f)).contains("暂无评论") && count() == "" }
        assertTrue(server.list("comments").none { it.str("topicid") == news.str("id") })
    }

    @Test
    fun commentRules() {
        // Publishing while signed out must start LoginActivity instead of opening the dialog.
        UserPrefs.sharedInstance.isLoggedIn = false
        // A comment by u2; u1 must not be able to delete it.
        server.add("comments", json("topicid" to news.str("id"), "fromuid" to "u2", "userName" to "李老板", "remarks" to "别人的"))
        val f = openNews()
        activity.findViewById<View>(R.id.ll_comment_pub).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        signIn("u1")
        await { visibleTexts(comments(f)).contains("别人的") }
        // performLongClick returns false, so long-pressing another user's comment is not handled.
        assertFalse(row(f).performLongClick())
        activity.findViewById<View>(R.id.ll_comment_pub).performClick()
        // Text made only of spaces is not sent: the dialog stays open and the server keeps its
        // single comment.
        send("   ")
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, server.list("comments").count { it.str("topicid") == news.str("id") })
        assertTrue(visibleTexts(comments(f)).contains("别人的"))
    }
}
