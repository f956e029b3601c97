package com.zalnevex.app.news

import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.lahuoshenche.app.R
import com.logex.utils.GsonUtil
import com.zalnevex.app.dialog
import com.zalnevex.app.find
import com.zalnevex.app.waitUntil

/** waitUntil with room for a loaded machine. */
fun await(done: () -> Boolean) = waitUntil(30000, done)

inline fun <reified T> entity(o: JsonObject): T = GsonUtil.getGson().fromJson(o, T::class.java)

/** Types [text] into the latest CommentDialog and sends it. */
fun send(text: String) {
    dialog().findViewById<EditText>(R.id.et_comment_input).setText(text)
    dialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
}

fun confirm() = find(dialog(), "确定")!!.performClick()
