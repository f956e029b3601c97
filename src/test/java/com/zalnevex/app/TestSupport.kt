package com.zalnevex.app

import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.logex.fragmentation.BaseFragment
import com.logex.litedao.LiteDao
import com.logex.utils.GsonUtil
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

/** The stand-in backend, started once per test JVM; the app's settings point at it. */
object TestServer {
    val server: StubServer by lazy {
        StubServer().start().also {
            System.setProperty("app.api.base", it.baseUrl)
            System.setProperty("app.oss.endpoint", "http://127.0.0.1:${it.port}")
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port.toString())
        }
    }

    /** The server with its store back at the seed data. */
    fun fresh(): StubServer = server.also { it.reset() }
}

/** Runs the main looper until [done] holds: network answers arrive from io threads. */
fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** The texts of the visible TextViews under [view], in layout order. */
fun visibleTexts(view: View?): List<String> = when {
    view == null || !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun launch(intent: Intent? = null): MainActivity {
    RxBus.getInstance().clear()
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** A signed-in user stored on the device, with a name that differs from the server's. */
fun signIn(id: String = "u1", phone: String? = null) {
    UserPrefs.sharedInstance.userId = id
    UserPrefs.sharedInstance.isLoggedIn = true
    LiteDao.refreshLiteDao()
    UserManager.saveUser(UserInfoEntity(username = "u", phone = phone, userId = id))
}

fun signOut() {
    UserPrefs.sharedInstance.isLoggedIn = false
    UserPrefs.sharedInstance.clearUserId()
    UserManager.clearUser()
    LiteDao.refreshLiteDao()
    UserManager.getUser()
}

fun json(vararg kv: Pair<String, Any?>): JsonObject = GsonUtil.getGson().toJsonTree(mapOf(*kv)).asJsonObject

/** Starts [f] the way the app does (StartBrotherEvent to MainFragment). */
fun <T : BaseFragment> open(f: T): T {
    RxBus.getInstance().post(StartBrotherEvent(f))
    waitUntil { f.isResumed }
    return f
}

fun top(a: FragmentActivity): BaseFragment = a.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().last()

/** The first view under [v] showing [s]. */
fun find(v: View?, s: String): View? = when {
    v is TextView && v.text.toString() == s -> v
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), s) }.firstOrNull()
    else -> null
}

fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
