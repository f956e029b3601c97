package com.zalnevex.app.cars

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.lahuoshenche.app.R
import com.zalnevex.app.dialog
import com.zalnevex.app.find
import com.zalnevex.app.shell.clickRow
import com.zalnevex.app.top
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.waitUntil
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

inline fun <reified T : Fragment> topIs(a: MainActivity): T {
    waitUntil { top(a) is T && top(a).isResumed }
    return top(a) as T
}

fun view(f: Fragment, id: Int): View = f.view!!.findViewById(id)

fun click(f: Fragment, id: Int) = view(f, id).performClick()

fun type(f: Fragment, id: Int, s: String) = (view(f, id) as TextView).setText(s)

fun text(f: Fragment, id: Int) = (view(f, id) as TextView).text.toString()

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The car titles that the list [id] of [f] shows. */
fun names(f: Fragment, id: Int = R.id.rv_car_list): List<String> = (view(f, id) as RecyclerView).run {
    (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.tv_car_name)?.text?.toString() }
}

/** Clicks the row of list [v] showing [s], once it is laid out. */
fun tap(v: View, s: String) {
    waitUntil { find(v, s) != null }
    clickRow(v, s)
}

/** Waits until list [f] shows just [cars] and has no more to load. */
fun listed(f: Fragment, vararg cars: String) = waitUntil { names(f) == cars.toList() && find(f.view, "没有更多了") != null }

/** Opens the picker behind [field] (once its data are there) and takes item [index]. */
fun pick(f: Fragment, field: Int, index: Int = 0) {
    waitUntil { click(f, field); ShadowDialog.getLatestDialog()?.isShowing == true }
    dialog().findViewById<NumberPicker>(R.id.np_picker_first).value = index
    dialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
}

/** Picks a photo in the album that [f] opens; waits for its upload. */
fun upload(a: Activity, f: Fragment) {
    shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    find(f.view, "+ 添加照片")!!.performClick()
    val album = shadowOf(a).nextStartedActivityForResult
    val photo = File(a.cacheDir, "truck.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    waitUntil { find(f.view, "主图") != null }
}
