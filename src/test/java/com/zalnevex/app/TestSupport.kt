package com.zalnevex.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The stand-in backend, started once per test JVM; the app's settings point at it. */
object TestServer {
    val server: StubServer by lazy {
        StubServer().start().also {
            System.setProperty("app.api.base", it.baseUrl)
            System.setProperty("app.oss.endpoint", "http://127.0.0.1:${it.port}")
        }
    }

    /** The server with its store back at the seed data. */
    fun fresh(): StubServer = server.also { it.reset() }
}

/** Runs the main looper until [done] holds: network answers arrive from io threads. */
fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** The texts of the visible TextViews under [view], in layout order. */
fun visibleTexts(view: View?): List<String> = when {
    view == null || !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
