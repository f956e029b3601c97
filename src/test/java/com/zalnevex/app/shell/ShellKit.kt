package com.zalnevex.app.shell

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.logex.fragmentation.BaseFragment
import com.logex.litedao.LiteDao
import com.logex.utils.GsonUtil
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun launch(intent: Intent? = null): MainActivity {
    RxBus.getInstance().clear()
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

fun signIn() {
    UserPrefs.sharedInstance.userId = "u1"
    UserPrefs.sharedInstance.isLoggedIn = true
    LiteDao.refreshLiteDao()
    UserManager.saveUser(UserInfoEntity(username = "张师傅", userId = "u1"))
}

fun signOut() {
    UserPrefs.sharedInstance.isLoggedIn = false
    UserPrefs.sharedInstance.clearUserId()
    UserManager.clearUser()
    LiteDao.refreshLiteDao()
}

fun json(vararg kv: Pair<String, Any?>): JsonObject = GsonUtil.getGson().toJsonTree(mapOf(*kv)).asJsonObject

fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun started(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className

private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

inline fun <reified T : Fragment> frag(a: FragmentActivity): T? = allOf(a).filterIsInstance<T>().firstOrNull()

fun allOf(a: FragmentActivity) = all(a.supportFragmentManager)

fun top(a: FragmentActivity): Fragment = a.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().last()

/** The first view under [v] showing [s]. */
fun find(v: View?, s: String): View? = when {
    v is TextView && v.text.toString() == s -> v
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), s) }.firstOrNull()
    else -> null
}

/** Clicks the list row showing [s]. */
fun clickRow(v: View?, s: String) {
    var row = find(v, s)!!
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
}
