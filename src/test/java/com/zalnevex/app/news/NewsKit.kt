package com.zalnevex.app.news

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.logex.litedao.LiteDao
import com.logex.utils.GsonUtil
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.visibleTexts
import com.zalnevex.app.waitUntil
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

fun launch(): MainActivity {
    RxBus.getInstance().clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Starts [f] the way the app's lists do (StartBrotherEvent to MainFragment). */
fun <T : BaseFragment> open(f: T): T {
    RxBus.getInstance().post(StartBrotherEvent(f))
    await { f.isResumed }
    return f
}

/** waitUntil with room for a loaded machine. */
fun await(done: () -> Boolean) = waitUntil(30000, done)

fun signIn(id: String) {
    UserPrefs.sharedInstance.userId = id
    UserPrefs.sharedInstance.isLoggedIn = true
    LiteDao.refreshLiteDao()
    UserManager.saveUser(UserInfoEntity(username = "u", userId = id))
}

fun json(vararg kv: Pair<String, Any?>): JsonObject = GsonUtil.getGson().toJsonTree(mapOf(*kv)).asJsonObject

inline fun <reified T> entity(o: JsonObject): T = GsonUtil.getGson().fromJson(o, T::class.java)

fun texts(v: View?) = visibleTexts(v)

/** The first view under [v] showing [text]. */
fun find(v: View?, text: String): View? = when {
    v is TextView && v.text.toString() == text -> v
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
    else -> null
}

fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView

/** Types [text] into the latest CommentDialog and sends it. */
fun send(text: String) {
    dialogView().findViewById<EditText>(R.id.et_comment_input).setText(text)
    dialogView().findViewById<View>(R.id.btn_dialog_positive).performClick()
}

fun confirm() = find(dialogView(), "确定")!!.performClick()
