/*
 * Robolectric helpers that advance the main looper's clock, read which activity an activity
 * started, search an activity's fragments depth first through child managers, and click the
 * RecyclerView row holding a view.
 */
package com.zalnevex.app.shell

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalnevex.app.find
import java.time.Duration
import org.robolectric.Shadows.shadowOf

fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Robolectric removes the intent it returns, so each launch is seen once and null means nothing
 * new started.
 */
fun started(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className

private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

inline fun <reified T : Fragment> frag(a: FragmentActivity): T? = allOf(a).filterIsInstance<T>().firstOrNull()

fun allOf(a: FragmentActivity) = all(a.supportFragmentManager)

/** Clicks the list row showing [s]. */
fun clickRow(v: View?, s: String) {
    var row = find(v, s)!!
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
}
