/*
 * Process-wide entry point: on startup it publishes itself through the companion instance, sets
 * the logger level, initializes LiteDao with DatabaseModule and Bugly, then registers
 * ActivityTracker. setInstance must run first, because DatabaseModule builds its file name from
 * UserPrefs.sharedInstance, whose one-time construction reads getInstance(). The tracker keeps a
 * weak reference to the last resumed Activity, which currentActivity exposes alongside the
 * in-memory userToken and appConfig.
 */
package com.zalnevex.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import com.logex.litedao.LiteDao
import com.logex.utils.Logger
import com.zalnevex.app.model.AppConfigEntity
import com.tencent.bugly.Bugly
import java.lang.ref.WeakReference

class CarApplication : MultiDexApplication() {

    /**
     * Null until some Activity has resumed, or once that Activity has been collected; pause and
     * destroy do not clear the reference, so it can name an Activity that is no longer in front.
     */
    val currentActivity: Activity?
        get() {
            if (currentActivityRef != null) {
                return currentActivityRef?.get()
            }
            return null
        }

    private var currentActivityRef: WeakReference<Activity>? = null

    var userToken: String? = null

    var appConfig: AppConfigEntity? = null

    override fun onCreate() {
        super.onCreate()
        CarApplication.setInstance(this)
        Logger.level = 0
        LiteDao.initialize(CarApplication.getInstance(), DatabaseModule())
        Bugly.init(CarApplication.getInstance(), "YOUR_BUGLY_APP_ID", false)

        // 监听 Activity 生命周期
        registerActivityLifecycleCallbacks(ActivityTracker())
    }

    /**
     * 监听 Activity 生命周期回调，维护当前前台 Activity 的弱引用
     */
    private inner class ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity?) {}

        override fun onActivityResumed(activity: Activity?) {
            if (activity != null) {
                currentActivityRef = WeakReference(activity)
            }
        }

        override fun onActivityPaused(activity: Activity?) {}

        override fun onActivityStopped(activity: Activity?) {}

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity?) {}
    }

    companion object {
        private var instance: CarApplication? = null

        fun getInstance(): CarApplication? {
            return instance
        }

        fun setInstance(application: CarApplication) {
            instance = application
        }
    }
}
