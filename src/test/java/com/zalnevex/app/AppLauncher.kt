package com.zalnevex.app

import android.app.Activity
import android.os.Looper
import com.lahuoshenche.app.R
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The start under Robolectric (the app's host here), run by the README's start command: it starts
 * the stand-in server, points the app's settings at it, launches SplashActivity, accepts the
 * first-run agreement, lets the clock run through the countdown into MainActivity and prints what
 * each screen shows. Not a test: Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    private fun show(name: String, activity: Activity) =
        println("== $name\n" + visibleTexts(activity.window.decorView).joinToString(" | "))

    @Test
    fun start() {
        val server = TestServer.server
        println("== stand-in server at ${server.baseUrl}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("SplashActivity", splash)
        ShadowDialog.getLatestDialog()?.let { dialog ->
            println("== first-run dialog\n" + visibleTexts(dialog.window?.decorView).joinToString(" | "))
            dialog.findViewById<android.view.View>(R.id.btn_dialog_positive).performClick()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val intent = shadowOf(splash).nextStartedActivity ?: error("SplashActivity started nothing")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil(15000) { visibleTexts(main.window.decorView).size > 8 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        show("MainActivity", main)
    }
}
