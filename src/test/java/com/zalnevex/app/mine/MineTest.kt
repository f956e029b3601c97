/*
 * Tests SMS-code login, the mine tab's header and menu for signed-in and signed-out users, the
 * share dialog, profile editing with avatar upload, and logout, against a fresh TestServer. login
 * and sendCode drive LoginActivity. mine clicks the mine tab and finds MineFragment among the
 * first fragment's children, and startedLogin checks whether the next started activity is
 * LoginActivity. Results are read back from UserPrefs, UserManager, and the users and objects the
 * server stores.
 */
package com.zalnevex.app.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.logex.litedao.LiteDao
import com.zalnevex.app.TestServer
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.json
import com.zalnevex.app.launch
import com.zalnevex.app.open
import com.zalnevex.app.signIn
import com.zalnevex.app.signOut
import com.zalnevex.app.top
import com.zalnevex.app.ui.LoginActivity
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.ui.cars.NewCarsFragment
import com.zalnevex.app.ui.cars.SelectPubFragment
import com.zalnevex.app.ui.home.MineFragment
import com.zalnevex.app.ui.main.MainFragment
import com.zalnevex.app.ui.person.*
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.waitUntil
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val server = TestServer.fresh()

    /**
     * Signs out first so that LoginActivity starts with no user.
     */
    private fun login(): LoginActivity {
        signOut()
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun type(a: Activity, id: Int, s: String?) = a.findViewById<EditText>(id).setText(s)

    private fun sendCode(a: Activity, phone: String) {
        type(a, R.id.et_login_phone, phone)
        a.findViewById<View>(R.id.tv_send_code).performClick()
        // Waiting for 已发送 means the code request has finished, so server.smsCodes holds the code.
        waitUntil { a.findViewById<android.widget.TextView>(R.id.tv_send_code).text == "已发送" }
    }

    private fun mine(a: MainActivity): MineFragment {
        a.findViewById<View>(R.id.btn_container_mine).performClick()
        // Expects the first fragment to be a BaseFragment that holds MineFragment as a child.
        val m = (a.supportFragmentManager.fragments[0] as BaseFragment).findChildFragment(MineFragment::class.java)!!
        waitUntil { m.isVisible }
        return m
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call checks one
     * separate start.
     */
    private fun startedLogin(a: Activity) =
            shadowOf(a).nextStartedActivity?.component?.className == LoginActivity::class.java.name

    @Test
    fun signInWithIssuedCodeStoresUserAndCloses() {
        val a = login()
        sendCode(a, "13800000002")
        // Uses the very code that the server issued for this number.
        type(a, R.id.et_login_code, server.smsCodes["13800000002"])
        a.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { a.isFinishing }
        assertTrue(UserPrefs.sharedInstance.isLoggedIn)
        assertEquals("u2", UserPrefs.sharedInstance.userId)
        LiteDao.refreshLiteDao()
        UserManager.clearUser()
        val u = UserManager.getUser()
        assertEquals(listOf("u2", "李老板", "13800000002"), listOf(u.userId, u.username, u.phone))
    }

    @Test
    fun loginChecksFieldsAndRejectsWrongCode() {
        val a = login()
        // A three-digit phone number is rejected before any request, so the server issues no code.
        type(a, R.id.et_login_phone, "138")
        a.findViewById<View>(R.id.tv_send_code).performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(server.smsCodes.isEmpty())
        sendCode(a, "13800000001")
        // The empty-code check shows its toast at once, with no wait.
        a.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        // A wrong code leaves the activity open and the user signed out.
        type(a, R.id.et_login_code, "000000")
        a.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(a.isFinishing)
        assertFalse(UserPrefs.sharedInstance.isLoggedIn)
    }

    @Test
    fun headerShowsServerUserAfterSignIn() {
        signIn()
        val v = mine(launch()).view
        waitUntil { text(v, R.id.tv_user_name) == "张师傅" && text(v, R.id.tv_user_phone) == "13800000001" }
        assertEquals("张师傅", UserManager.getUser().username)
        assertEquals("u1", UserManager.getUserId())
    }

    @Test
    fun signedOutHeaderAndGatedEntriesOpenLogin() {
        signOut()
        val a = launch()
        val v = mine(a).view!!
        assertEquals("登录/注册", text(v, R.id.tv_user_name))
        assertFalse(v.findViewById<View>(R.id.tv_user_phone).isShown)
        val rv = v.findViewById<RecyclerView>(R.id.rv_menu_list)
        // Signed out with no admin menu entries, the menu has 8 rows.
        waitUntil { rv.childCount == 8 }
        // The share entry, the user header and the second menu row each start LoginActivity, and
        // the main screen stays on top.
        for (view in listOf(v.findViewById(R.id.fl_my_share), v.findViewById(R.id.ll_user_info), rv.getChildAt(1))) {
            view.performClick()
            assertTrue(startedLogin(a))
        }
        assertTrue(top(a) is MainFragment)
    }

    @Test
    fun menuAndLinksOpenTheirScreens() {
        signIn()
        // This admin menu entry becomes a ninth row that opens page/help.html.
        server.add("adminMenu", json("name" to "帮助", "url" to "page/help.html"))
        val a = launch()
        val v = mine(a).view!!
        val rv = v.findViewById<RecyclerView>(R.id.rv_menu_list)
        waitUntil { rv.childCount == 9 && text(v, R.id.tv_user_phone) == "13800000001" }
        val site = "http://www.yiyuntong.example/"
        // Each pair gives the fragment expected on top and its "url" or "car_type" argument. The
        // first nine pairs match menu rows 0 to 8, and the last six match ids in order.
        val screens = listOf(SelectPubFragment::class to null, MyCarsFragment::class to "1", MyVideoFragment::class to null,
                MyPostFragment::class to null, MyMessageFragment::class to null, MyCollectFragment::class to null,
                MyRecordFragment::class to null, NewCarsFragment::class to null, WebViewFragment::class to "page/help.html",
                SettingFragment::class to null, UserInfoFragment::class to null, SelectPubFragment::class to null,
                WebViewFragment::class to site + "adminMessages?phone=13800000001",
                WebViewFragment::class to site + "static/html/xy.html", WebViewFragment::class to site + "static/html/ys.html")
        val ids = listOf(R.id.tv_title_setting, R.id.ll_user_info, R.id.iv_car_publish, R.id.fl_my_feedback,
                R.id.fl_user_agreement, R.id.fl_privacy_agreement)
        screens.forEachIndexed { i, (cls, arg) ->
            if (i < 9) rv.getChildAt(i).performClick() else click(v, ids[i - 9])
            waitUntil { top(a).javaClass == cls.java && top(a).isResumed }
            val f = top(a)
            // Reads the "url" string if there is one, otherwise "car_type" as text; for example,
            // MyCarsFragment gets "1".
            assertEquals(arg, f.arguments?.run { getString("url") ?: get("car_type")?.toString() })
            f.pop()
            // Returning to the mine tab reloads the menu, so all nine rows must be back before the
            // next click.
            waitUntil { top(a) is MainFragment && rv.childCount == 9 }
        }
    }

    /**
     * The share dialog cannot be cancelled; its positive button starts a chooser whose wrapped
     * intent carries the app link, and then the dialog closes.
     */
    @Test
    fun shareDialogSendsAppLinkToChooser() {
        signIn()
        val a = launch()
        click(mine(a).view, R.id.fl_my_share)
        val d = ShadowDialog.getLatestDialog()
        assertEquals("新旧货车买卖好帮手-易运通APP", text(d.window!!.decorView, R.id.tv_dialog_title))
        assertFalse(shadowOf(d).isCancelable)
        click(d.window!!.decorView, R.id.btn_dialog_positive)
        // The chooser intent carries the actual share intent in EXTRA_INTENT.
        val sent = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://www.yiyuntong.example/catlist?carIsNew=1"))
        assertFalse(d.isShowing)
    }

    /**
     * Uploads an avatar from a picked file, rejects a blank nickname, then submits a new name and
     * intro. It checks that the server's user and the local user both change and that headImage is
     * the uploaded object's key.
     */
    @Test
    fun profileEditUploadsAvatarAndUpdatesServerUser() {
        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*com.hjq.permissions.Permission.Group.STORAGE)
        val a = launch()
        val f = open(UserInfoFragment())
        val v = f.view!!
        click(v, R.id.iv_user_avatar)
        val pic = File.createTempFile("avatar", ".png").apply { writeText("png") }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pic)))
        // The shared loading dialog can be closed by a home loader's answer, so wait for the avatar itself.
        val avatar = UserInfoFragment::class.java.getDeclaredField("avatar").apply { isAccessible = true }
        // The private avatar field is read by reflection; it must equal the key of the one object
        // the server has stored.
        waitUntil { server.objects.isNotEmpty() && avatar.get(f) == server.objects.keys.single() }
        v.findViewById<EditText>(R.id.et_user_name).setText(" ")
        click(v, R.id.btn_submit)
        // A name of one space counts as empty.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.et_user_name).setText("王师傅")
        v.findViewById<EditText>(R.id.et_user_intro).setText("专营挂车")
        click(v, R.id.btn_submit)
        // The fragment removes itself once the submit succeeds.
        waitUntil { !f.isAdded }
        val u = server.list("users").first { it.str("userId") == "u1" }
        assertEquals(listOf("王师傅", "专营挂车", server.objects.keys.single()), listOf(u.str("username"), u.str("sponsor"), u.str("headImage")))
        assertEquals("王师傅", UserManager.getUser().username)
    }

    /**
     * Logs out from SettingFragment and checks that the stored user is cleared, the user id falls
     * back to "temp", and LoginActivity is started.
     */
    @Test
    fun logoutClearsStateAndOpensLogin() {
        signIn()
        val a = launch()
        val v = mine(a).view!!
        val rv = v.findViewById<RecyclerView>(R.id.rv_menu_list)
        waitUntil { rv.childCount == 8 && text(v, R.id.tv_user_name) == "张师傅" }
        click(v, R.id.tv_title_setting)
        waitUntil { top(a) is SettingFragment && top(a).isResumed }
        click(top(a).view, R.id.btn_logout)
        waitUntil { !UserPrefs.sharedInstance.isLoggedIn }
        // Popping 设置 showed the mine tab, which asked for the user and the menu again: wait for them.
        waitUntil { rv.childCount == 8 }
        // Runs main-looper tasks posted with a delay of up to one second before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(UserManager.hasNoUser())
        assertEquals("temp", UserPrefs.sharedInstance.userId)
        assertNull(UserManager.getUser().userId)
        assertTrue(startedLogin(a))
        assertTrue(top(a) is MainFragment)
    }
}
