/*
 * Drives the car screens of MainActivity under Robolectric against a stub server, checking results
 * both on screen and in the server's stored lists. Each test starts from the server's seed data,
 * with user u1 signed in with a phone and a freshly launched activity. Fragments open through
 * open, and waitUntil pumps the main looper until network answers arrive. Counts asserted on the
 * server rely on how many rows the seed data holds.
 */
package com.zalnevex.app.cars

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.lahuoshenche.app.R
import com.zalnevex.app.TestServer
import com.zalnevex.app.dialog
import com.zalnevex.app.find
import com.zalnevex.app.json
import com.zalnevex.app.launch
import com.zalnevex.app.open
import com.zalnevex.app.shell.frag
import com.zalnevex.app.signIn
import com.zalnevex.app.signOut
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.cars.CarEditFragment
import com.zalnevex.app.ui.cars.PostPubFragment
import com.zalnevex.app.ui.cars.SelectCityFragment
import com.zalnevex.app.ui.cars.SelectPubFragment
import com.zalnevex.app.ui.home.UsedFragment
import com.zalnevex.app.ui.person.MyPostFragment
import com.zalnevex.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.str

/**
 * A 1500dp-high screen lets more of each form and list be laid out at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class CarScreensTest {
    /**
     * fresh resets the shared store when each test instance is created, so rows added by one test
     * never reach the next.
     */
    private val server = TestServer.fresh()
    private lateinit var a: MainActivity

    @Before
    fun setUp() {
        // Signing out first clears any stored user; u1 then signs in with phone 13800000001, which
        // the message check expects as the sender's phone.
        signOut()
        signIn(phone = "13800000001")
        a = launch()
    }

    /**
     * The car id travels in the fragment's arguments under car_id.
     */
    private fun detail(id: String) = open(CarDetailFragment.newInstance(Bundle().apply { putString("car_id", id) }))

    /**
     * business_type selects the form variant: with 1 the form asks for a brand, with 2 for a
     * trailer type.
     */
    private fun carEdit(type: Int) = open(CarEditFragment.newInstance(Bundle().apply { putInt("business_type", type) }))

    /** Submits [f] and expects [message]. */
    private fun refused(f: Fragment, message: String) {
        // The toast is asserted right after the click with no wait, so a refusal must come from
        // the form itself, without a network round-trip.
        click(f, R.id.btn_submit)
        assertEquals(message, toast())
    }

    /** Brand 解放, model J6P, years 1-3, amount 2 and a phone. */
    private fun fillPost(f: PostPubFragment) {
        pick(f, R.id.fl_select_brand)
        pick(f, R.id.fl_select_model)
        click(f, R.id.fl_select_year)
        // Accepts the year dialog's defaults of 1 and 3, which give the 1-3 range stored with the
        // post.
        dialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        type(f, R.id.et_car_amount, "2")
        type(f, R.id.et_car_phone, "13900000000")
    }

    @Test
    fun carDetailCollectMessageAndCall() {
        // Adds a car of the same brand and type as c2; the waits below expect it to be the only
        // entry in both of c2's recommendation lists.
        server.add("cars", json("carType" to 1, "catTitle" to "东风天锦 载货车", "carPrice" to 10, "carBrand" to mapOf("id" to "b2")))
        val f = detail("c2")
        // Details and recommendations arrive in separate answers, so the test waits for both.
        waitUntil { text(f, R.id.tv_car_name) == "东风天龙 420马力 载货车" && names(f, R.id.rv_same_price).isNotEmpty() }
        waitUntil { names(f, R.id.rv_same_brand).isNotEmpty() && names(f, R.id.rv_same_price).isNotEmpty() }
        assertEquals(listOf("东风天锦 载货车"), names(f, R.id.rv_same_price))
        assertEquals(listOf("东风天锦 载货车"), names(f, R.id.rv_same_brand))
        click(f, R.id.tv_car_collect)
        waitUntil { text(f, R.id.tv_car_collect) == "已收藏" }
        // Collecting stores exactly one row pairing the user and car ids.
        assertEquals("u1" to "c2", server.list("collects").single().let { it.str("userid") to it.str("carId") })
        click(f, R.id.tv_car_message)
        dialog().findViewById<EditText>(R.id.et_comment_input).setText("还在吗")
        dialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        waitUntil { toast() == "留言成功" }
        val msg = server.list("messages").single()
        // The message goes to the car's owner u2 from u1 and carries u1's signed-in phone.
        assertEquals(listOf("u2", "u1", "13800000001", "还在吗"), listOf("userid", "fromUserid", "phone", "message").map { msg.str(it) })
        // The permission lets the call intent start; the dialled number differs from u1's phone,
        // so it comes from the car's data.
        shadowOf(a.application).grantPermissions(Manifest.permission.CALL_PHONE)
        click(f, R.id.tv_car_call)
        find(dialog(), "呼叫")!!.performClick()
        val call = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:13800000002", call.action to call.data.toString())
        // The call also writes a call record for u1 and c2, which arrives asynchronously, hence
        // the wait.
        waitUntil { server.list("records").any { it.str("carId") == "c2" && it.str("userid") == "u1" } }
        click(f, R.id.tv_car_collect)
        waitUntil { text(f, R.id.tv_car_collect) == "收藏" }
        // A second tap on collect removes the stored row again.
        assertTrue(server.list("collects").isEmpty())
        // A new truck recommends new trucks.
        server.add("cars", json("carType" to 2, "catTitle" to "解放JH6 新车 500马力", "carPrice" to 44, "carBrand" to mapOf("id" to "b1")))
        val n = detail("c4")
        // c4 is the new truck, and both its lists show only the other new truck added above.
        waitUntil { listOf(names(n, R.id.rv_same_price), names(n, R.id.rv_same_brand)).all { it == listOf("解放JH6 新车 500马力") } }
        // A tapped photo opens the preview on that photo.
        val photos = detail("c1").view!!.findViewById<ViewPager>(R.id.vp_car_photo)
        // Waits until both photo pages exist as children before the second one is tapped.
        waitUntil { photos.adapter?.count == 2 && photos.childCount == 2 }
        photos.currentItem = 1
        photos.getChildAt(1).performClick()
        // The preview dialog's content root is a ViewPager opened on the tapped index 1.
        assertEquals(1, (dialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager).currentItem)
    }

    @Test
    fun publishedCarShowsInUsedList() {
        open(SelectPubFragment()).view!!.findViewById<View>(R.id.tv_pub_used).performClick()
        // The used-car option must put CarEditFragment on top.
        val f = topIs<CarEditFragment>(a)
        upload(a, f)
        type(f, R.id.et_car_title, "东风天龙 新挂牌")
        // pick with an index chooses that row of the picker; here index 1 and index 2 end up as
        // brand b2 and model m3 in the stored car.
        pick(f, R.id.fl_select_brand, 1)
        pick(f, R.id.fl_select_model, 2)
        click(f, R.id.fl_select_city)
        val s = topIs<SelectCityFragment>(a)
        // The city is chosen in SelectCityFragment, and a hot-city tap carries the name back to
        // the form.
        tap(view(s, R.id.rv_hot_city), "深圳市")
        waitUntil { text(f, R.id.tv_select_city) == "深圳市" }
        type(f, R.id.et_car_price, "12")
        type(f, R.id.et_car_phone, "13900000000")
        click(f, R.id.btn_submit)
        waitUntil { toast() == "发布成功" }
        a.onBackPressed()
        // The new car is the last stored row; nested objects such as the brand are compared by
        // their id.
        val car = server.list("cars").last()
        assertEquals(listOf("u1", "1", "b2", "m3", "深圳市", "12.0"),
                listOf("userid", "carType", "carBrand", "carModels", "cityName", "carPrice").map {
                    if (car.get(it).isJsonObject) car.getAsJsonObject(it).str("id") else car.str(it) })
        // The car's image key must name an object the upload stored on the server.
        assertTrue(server.objects.containsKey(car.str("carImage")))
        a.findViewById<View>(R.id.btn_container_used).performClick()
        // Expects the new car as the first row of the used list.
        waitUntil { names(frag<UsedFragment>(a)!!).firstOrNull() == "东风天龙 新挂牌" }
    }

    @Test
    fun buyRequestPostedThenEdited() {
        val f = open(PostPubFragment.newInstance(Bundle()))
        // The form fills the city by itself; the wait expects the stub's default.
        waitUntil { text(f, R.id.tv_select_city) == "广东省广州市" }
        fillPost(f)
        click(f, R.id.btn_submit)
        waitUntil { toast() == "求购发布成功" }
        val post = server.list("posts").last()
        // Ties form fields to post fields: brand to wantCattype, model to effeccolor, years to
        // effectDate, amount to postsize and city to effectname.
        assertEquals(listOf("u1", "解放", "J6P", "1-3", "2", "广东省广州市"),
                listOf("userid", "wantCattype", "effeccolor", "effectDate", "postsize", "effectname").map { post.str(it) })
        val my = open(MyPostFragment())
        waitUntil { find(my.view, "求购解放") != null }
        // The edit button is looked for in the first row of the user's posts, which must be the
        // new request.
        find((view(my, R.id.rv_post_list) as ViewGroup).getChildAt(0), "编辑")!!.performClick()
        val e = topIs<PostPubFragment>(a)
        waitUntil { text(e, R.id.et_car_amount) == "2" }
        type(e, R.id.et_car_amount, "5")
        click(e, R.id.btn_submit)
        waitUntil { toast() == "求购修改成功" }
        // post is the object fetched before the edit, so the change must have updated that row in
        // place rather than adding a new one.
        assertEquals("5", post.str("postsize"))
    }

    @Test
    fun postAndCarFormsRefuseMissingFields() {
        val p = open(PostPubFragment.newInstance(Bundle()))
        waitUntil { text(p, R.id.tv_select_city).isNotEmpty() }
        refused(p, "请选择品牌")
        pick(p, R.id.fl_select_brand)
        refused(p, "请选择车型")
        pick(p, R.id.fl_select_model)
        refused(p, "请选择年份")
        click(p, R.id.fl_select_year)
        dialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        refused(p, "请输入求购数量")
        type(p, R.id.et_car_amount, "2")
        refused(p, "请输入联系电话")
        // Every refusal left the store alone: the posts are still the seed's 2.
        assertEquals(2, server.list("posts").size)
        // pop closes the form before the next one opens.
        p.pop()
        val used = carEdit(1)
        refused(used, "请上传车辆照片")
        upload(a, used)
        refused(used, "请输入标题")
        type(used, R.id.et_car_title, "牵引车")
        refused(used, "请选择品牌")
        used.pop()
        val trailer = carEdit(2)
        upload(a, trailer)
        type(trailer, R.id.et_car_title, "挂车")
        refused(trailer, "请选择挂车类型")
        pick(trailer, R.id.fl_select_type, 1)
        refused(trailer, "请输入价格")
        // No car was added either; the seed holds 6.
        assertEquals(6, server.list("cars").size)
    }

    @Test
    fun failedRequestsShowTheirMessage() {
        // failing maps an endpoint path to an error message the stub answers with, and the app
        // must show that message as its toast.
        server.failing["ca/collection/collectOrCancel"] = "收藏服务异常"
        val f = detail("c2")
        waitUntil { text(f, R.id.tv_car_name).isNotEmpty() }
        click(f, R.id.tv_car_collect)
        waitUntil { toast() == "收藏服务异常" }
        // After the failure the collect label keeps its uncollected text.
        assertEquals("收藏", text(f, R.id.tv_car_collect))
        server.failing["cartype/adduserpost"] = "求购服务异常"
        val p = open(PostPubFragment.newInstance(Bundle()))
        waitUntil { text(p, R.id.tv_select_city).isNotEmpty() }
        fillPost(p)
        click(p, R.id.btn_submit)
        waitUntil { toast() == "求购服务异常" }
        // A failed submit leaves the same form on top, and no post is stored.
        assertTrue(topIs<PostPubFragment>(a) === p)
        assertEquals(2, server.list("posts").size)
    }
}
