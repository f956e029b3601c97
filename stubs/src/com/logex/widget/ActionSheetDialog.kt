// Stand-in for the com.logex widget library (not served by any registry), written from the app's calls:
// a bottom sheet of options with a cancel row.
package com.logex.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Builds a bottom-aligned Dialog of text rows. builder() must run before any other call, because
 * addSheetItem, setCancelable and show use the lateinit views and dialog it creates. Both the
 * cancel row and a system cancel such as the back key call the cancel listener.
 */
class ActionSheetDialog(private val context: Context?) {

    interface SheetItemListener {
        fun onClick(which: Int)
    }

    interface CancelListener {
        fun onCancel()
    }

    private lateinit var dialog: Dialog
    private lateinit var items: LinearLayout
    private var cancelListener: CancelListener? = null

    fun builder(): ActionSheetDialog {
        val ctx = context!!
        items = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(items)
            addView(row("取消", Color.DKGRAY).apply {
                setOnClickListener {
                    dialog.dismiss()
                    cancelListener?.onCancel()
                }
            })
        }
        dialog = Dialog(ctx)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setOnCancelListener { cancelListener?.onCancel() }
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return this
    }

    /** Adds an option; which is its 0-based position. color is "#rrggbb". */
    fun addSheetItem(text: String, color: String?, listener: SheetItemListener?): ActionSheetDialog {
        val which = items.childCount
        items.addView(row(text, if (color == null) Color.BLACK else Color.parseColor(color)).apply {
            setOnClickListener {
                dialog.dismiss()
                listener?.onClick(which)
            }
        })
        return this
    }

    fun setOnCancelListener(listener: CancelListener?): ActionSheetDialog {
        cancelListener = listener
        return this
    }

    fun setCancelable(cancelable: Boolean): ActionSheetDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ActionSheetDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() = dialog.show()

    private fun row(text: String, color: Int): TextView {
        val ctx = context!!
        val pad = (14 * ctx.resources.displayMetrics.density).toInt()
        return TextView(ctx).apply {
            this.text = text
            textSize = 17f
            setTextColor(color)
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        }
    }
}
