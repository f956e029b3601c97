/*
 * Keeps the current UserInfoEntity in memory, loaded from LiteDao on the first getUser, and
 * enforces login using the flag in UserPrefs. requireLogin opens LoginActivity and returns true
 * when that flag is false; LoginCheckClickListener uses this to forward a click to the wrapped
 * listener only when already logged in, and hookClickListener installs that wrapper over a view's
 * existing listener.
 */
package com.zalnevex.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.lahuoshenche.app.R
import com.logex.litedao.crud.DataSupport
import com.logex.utils.Logger
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.ui.LoginActivity

object UserManager {

    private var cachedUser: UserInfoEntity? = null

    private class LoginCheckClickListener(
            private val context: Context?,
            private val delegate: View.OnClickListener?
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            if (!requireLogin(context)) {
                delegate?.onClick(v)
            }
        }
    }

    /**
     * Reads and replaces mOnClickListener inside View's hidden ListenerInfo, so call it after the
     * click listener is set; with no listener the field is null, the cast throws, and the failure
     * is only logged.
     */
    fun hookClickListener(context: Context?, view: View) {
        try {
            val viewClass = View::class.java
            val getListenerInfoMethod = viewClass.getDeclaredMethod("getListenerInfo")
            getListenerInfoMethod.isAccessible = true
            val listenerInfo = getListenerInfoMethod.invoke(view)

            val listenerInfoClass = Class.forName("android.view.View\$ListenerInfo")
            val mOnClickListenerField = listenerInfoClass.getDeclaredField("mOnClickListener")
            mOnClickListenerField.isAccessible = true

            val originalListener = mOnClickListenerField.get(listenerInfo) as View.OnClickListener
            val wrapped = LoginCheckClickListener(context, originalListener)
            mOnClickListenerField.set(listenerInfo, wrapped)
        } catch (e: Exception) {
            Logger.log("hook OnClickListener failed>>>" + e.message)
        }
    }

    /**
     * A missing row or a failed query yields a new empty UserInfoEntity that is not cached, so the
     * next call queries again.
     */
    fun getUser(): UserInfoEntity {
        if (cachedUser == null) {
            try {
                cachedUser = DataSupport.findLast(UserInfoEntity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return cachedUser ?: UserInfoEntity()
    }

    /**
     * The cache is replaced before the write, so it holds the new user even when saving throws.
     */
    fun saveUser(user: UserInfoEntity) {
        cachedUser = user
        try {
            user.saveOrUpdate("userid = ?", user.userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requireLogin(context: Context?): Boolean {
        if (!UserPrefs.sharedInstance.isLoggedIn) {
            startLoginActivity(context)
            return true
        }
        return false
    }

    fun getUserId(): String? {
        return getUser().userId
    }

    fun startLoginActivity(context: Context?) {
        // The cast below requires an Activity context for the transition animations.
        val intent = Intent(context, LoginActivity::class.java)
        context?.startActivity(intent)
        (context as Activity).overridePendingTransition(
                R.anim.activity_open_pop_enter,
                R.anim.activity_open_pop_exit
        )
    }

    fun getUserToken(): String? {
        return getUser().userToken
    }

    /**
     * Reads only the cache: true before the first successful getUser or after clearUser, even when
     * a row is stored.
     */
    fun hasNoUser(): Boolean {
        return cachedUser == null
    }

    fun clearUser() {
        cachedUser = null
    }

    fun clearCookies(context: Context?) {
        try {
            CookieSyncManager.createInstance(context)
            CookieManager.getInstance().removeAllCookie()
            CookieSyncManager.getInstance().sync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
