package com.zalnevex.app.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.lahuoshenche.app.R

/**
 * The first-run agreement: a title, the agreement text and the agree and decline buttons. Either
 * button closes the dialog, then runs its listener.
 */
class AdDialog(private val activity: Activity) {

    private lateinit var dialog: Dialog

    fun prepare(): AdDialog {
        dialog = createDialog(activity, R.layout.dialog_ad, Gravity.CENTER)
        return this
    }

    /**
     * Sizes the dialog to most of the screen width.
     */
    fun layout(): AdDialog {
        val width = (activity.resources.displayMetrics.widthPixels * 0.85).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun setNegativeButton(listener: View.OnClickListener): AdDialog = setButton(R.id.btn_dialog_negative, listener)

    fun setPositiveButton(listener: View.OnClickListener): AdDialog = setButton(R.id.btn_dialog_positive, listener)

    private fun setButton(id: Int, listener: View.OnClickListener): AdDialog {
        dialog.findViewById<View>(id).setOnClickListener {
            dialog.dismiss()
            listener.onClick(it)
        }
        return this
    }

    fun setCancelable(cancelable: Boolean): AdDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): AdDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() = dialog.show()
}
