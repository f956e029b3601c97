package com.zalnevex.app.mine

import android.support.v4.app.FragmentActivity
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
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.waitUntil
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

fun launchMain(): MainActivity {
    RxBus.getInstance().clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun signIn(id: String = "u1") {
    UserPrefs.sharedInstance.userId = id
    UserPrefs.sharedInstance.isLoggedIn = true
    LiteDao.refreshLiteDao()
    UserManager.saveUser(UserInfoEntity(username = "u", userId = id))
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

fun text(v: View?, id: Int) = v!!.findViewById<TextView>(id).text.toString()

fun click(v: View?, id: Int) = v!!.findViewById<View>(id).performClick()

/** The first view under [v] showing [s]. */
fun find(v: View?, s: String): View? = when {
    v is TextView && v.text.toString() == s -> v
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), s) }.firstOrNull()
    else -> null
}

fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
