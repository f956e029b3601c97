package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window

/**
 * A dialog without a title bar showing [layoutId], as wide as the screen, at [gravity].
 */
internal fun createDialog(context: Context, layoutId: Int, gravity: Int): Dialog {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(layoutId)
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.window?.setGravity(gravity)
    return dialog
}
