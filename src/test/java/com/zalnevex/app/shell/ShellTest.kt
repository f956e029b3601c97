/*
 * Robolectric tests of the app shell against a TestServer: the splash screen's first-run dialog
 * and countdown, a deep link that opens a web page, the main screen's four tabs, double back to
 * exit and state restore, fragment launches posted on RxBus, config loading, and the sign-in gate
 * on the Mine tab. Each test starts signed out with the first-run flag off. Most tests move time
 * by idling the main looper, and they read launches through started, which consumes them.
 */
package com.zalnevex.app.shell

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.lahuoshenche.app.R
import com.zalnevex.app.CarApplication
import com.zalnevex.app.TestServer
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.launch
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.signIn
import com.zalnevex.app.signOut
import com.zalnevex.app.top
import com.zalnevex.app.ui.LoginActivity
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.ui.SplashActivity
import com.zalnevex.app.ui.home.MineFragment
import com.zalnevex.app.ui.main.MainFragment
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * JUnit creates a new ShellTest for each test, so TestServer.fresh() runs once per test.
     */
    private val server = TestServer.fresh()

    @Before
    fun setUp() {
        signOut()
        // With the flag off the splash goes straight to its countdown; the two first-run tests set
        // it back to true before building the splash.
        UserPrefs.sharedInstance.isFirstRun = false
    }

    /**
     * setup() takes the activity through create, start and resume, so the dialog and the countdown
     * exist when it returns.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun countDown(a: SplashActivity) = a.findViewById<TextView>(R.id.tv_count_down).text.toString()

    @Test
    fun firstRunAcceptCountsDownToMain() {
        UserPrefs.sharedInstance.isFirstRun = true
        val a = splash()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        assertFalse(UserPrefs.sharedInstance.isFirstRun)
        idle(1000)
        // After 1 s the label shows 5 and after 3 s it shows 3, one step per second; no launch yet
        // at 3 s, but by 5.1 s MainActivity has started and the splash is finishing.
        assertEquals("跳过 5", countDown(a))
        idle(2000)
        assertEquals("跳过 3", countDown(a))
        assertNull(started(a))
        idle(2100)
        assertEquals(MainActivity::class.java.name, started(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun firstRunDeclineCloses() {
        UserPrefs.sharedInstance.isFirstRun = true
        val a = splash()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_negative).performClick()
        assertTrue(a.isFinishing)
        // Declining finishes the splash and leaves the flag set; 6 s of idling then checks that no
        // countdown starts MainActivity afterwards.
        assertTrue(UserPrefs.sharedInstance.isFirstRun)
        idle(6000)
        assertNull(started(a))
    }

    @Test
    fun laterRunSkipStartsMainOnce() {
        val a = splash()
        idle(700)
        a.findViewById<View>(R.id.tv_count_down).performClick()
        idle(500)
        assertEquals(MainActivity::class.java.name, started(a))
        idle(6000)
        // Nothing more has started after 6 s of idling, so skipping after 0.7 s started
        // MainActivity only once.
        assertNull(started(a))
    }

    @Test
    fun deepLinkOpensWebPage() {
        val url = server.baseUrl + "page/deal.html"
        server.objects["page/deal.html"] = "<html><title>deal</title></html>".toByteArray()
        val a = launch(Intent().putExtra("link", url))
        val web = top(a) as WebViewFragment
        // waitUntil polls because the WebView may not yet be the container's first child, or may
        // not have loaded the served URL.
        waitUntil { (web.view!!.findViewById<ViewGroup>(R.id.fl_web_container).getChildAt(0) as? WebView)
            ?.let { shadowOf(it).lastLoadedUrl } == url }
        assertNull(frag<MainFragment>(a))
    }

    @Test
    fun tabsSwitchAndDoubleBackExits() {
        val a = launch()
        val main = frag<MainFragment>(a)!!
        val bar = a.findViewById<LinearLayout>(R.id.ll_main_bottom_tab)
        // One hidden flag per child of MainFragment, in the manager's order; the asserts show the
        // Mine button reveals index 3 and btn_container_used reveals index 1.
        fun hidden() = main.childFragmentManager.fragments.map { it.isHidden }
        assertEquals(listOf(false, true, true, true), hidden())
        a.findViewById<View>(R.id.btn_container_mine).performClick()
        assertEquals(listOf(true, true, true, false), hidden())
        a.findViewById<View>(R.id.btn_container_used).performClick()
        assertEquals(listOf(true, false, true, true), hidden())
        // The bottom bar's children are selected to match: only index 1, the tab just shown.
        assertEquals(listOf(false, true, false, false), (0..3).map { bar.getChildAt(it).isSelected })
        a.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // The 2.1 s real sleep passes before the second press, and that press still doesn't exit;
        // only the third press, right after the second, finishes the activity.
        Thread.sleep(2100)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun restoreKeepsTabsAndIndex() {
        // RxBus is a shared singleton, so it is cleared before this test builds MainActivity
        // itself.
        RxBus.getInstance().clear()
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        c.get().findViewById<View>(R.id.btn_container_new).performClick()
        // recreate() saves state and rebuilds the activity; the asserts check that MainFragment
        // returns with four children and that tab 2 is still the one shown and selected.
        c.recreate()
        val main = frag<MainFragment>(c.get())!!
        assertEquals(4, main.childFragmentManager.fragments.size)
        assertEquals(listOf(true, true, false, true), main.childFragmentManager.fragments.map { it.isHidden })
        assertTrue(c.get().findViewById<LinearLayout>(R.id.ll_main_bottom_tab).getChildAt(2).isSelected)
    }

    @Test
    fun startBrotherEventKeepsLaunchMode() {
        val a = launch()
        fun web() = WebViewFragment.newInstance(Bundle().apply { putString("url", server.baseUrl + "page/a.html") })
        RxBus.getInstance().post(StartBrotherEvent(web()))
        RxBus.getInstance().post(StartBrotherEvent(web(), 1))
        // The event without a mode and the event with mode 1 each add one back stack entry, giving
        // 2.
        assertEquals(2, a.supportFragmentManager.backStackEntryCount)
        RxBus.getInstance().post(StartBrotherEvent(MainFragment.newInstance(), 2))
        // MainFragment posted with mode 2 leaves one entry where there were two.
        assertEquals(1, a.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun appConfigIsKept() {
        server.list("config")[0].addProperty("newurl", "page/cfg.html")
        launch()
        // The first config record is given newurl before launch, and the test waits until the
        // application's parsed config holds it.
        waitUntil { CarApplication.getInstance()?.appConfig?.newurl == "page/cfg.html" }
    }

    @Test
    fun loginGateBothWays() {
        val a = launch()
        a.findViewById<View>(R.id.btn_container_mine).performClick()
        val mine = frag<MineFragment>(a)!!
        waitUntil { mine.view?.isShown == true }
        val share = mine.view!!.findViewById<View>(R.id.fl_my_share)
        share.performClick()
        // While signed out, the share row starts LoginActivity and opens no dialog that holds the
        // share image.
        assertEquals(LoginActivity::class.java.name, started(a))
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.iv_share_image))
        signIn()
        share.performClick()
        // After signIn the same view starts nothing and shows a dialog holding the share image.
        assertNull(started(a))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_share_image)!!
    }
}
