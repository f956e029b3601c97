// Stand-in for the com.logex widget library (not served by any registry), written from the app's calls:
// a message dialog with an optional title and a negative and a positive button.
package com.logex.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Builds a plain Dialog whose title and buttons start hidden and are shown by setTitle and the
 * button setters. builder() must run first, because every other call uses its lateinit views. Each
 * button dismisses the dialog before it calls its listener.
 */
class MessageDialog(private val context: Context?) {

    private lateinit var dialog: Dialog
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    private lateinit var negativeButton: Button
    private lateinit var positiveButton: Button

    /** Builds the dialog's views; call first. */
    fun builder(): MessageDialog {
        val ctx = context!!
        val pad = (16 * ctx.resources.displayMetrics.density).toInt()
        titleView = TextView(ctx).apply {
            textSize = 18f
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        messageView = TextView(ctx).apply {
            textSize = 15f
            setTextColor(Color.DKGRAY)
            gravity = Gravity.CENTER
            setPadding(0, pad, 0, pad)
        }
        negativeButton = Button(ctx).apply { visibility = View.GONE }
        positiveButton = Button(ctx).apply { visibility = View.GONE }
        val buttons = LinearLayout(ctx).apply {
            addView(negativeButton, LinearLayout.LayoutParams(0, -2, 1f))
            addView(positiveButton, LinearLayout.LayoutParams(0, -2, 1f))
        }
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(pad, pad, pad, pad)
            addView(titleView)
            addView(messageView)
            addView(buttons)
        }
        dialog = Dialog(ctx)
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        return this
    }

    fun setTitle(title: String?): MessageDialog {
        titleView.text = title
        titleView.visibility = View.VISIBLE
        return this
    }

    fun setMessage(message: String?): MessageDialog {
        messageView.text = message
        return this
    }

    fun setNegativeButton(text: String?, listener: View.OnClickListener?): MessageDialog {
        bind(negativeButton, text, listener)
        return this
    }

    fun setPositiveButton(text: String?, listener: View.OnClickListener?): MessageDialog {
        bind(positiveButton, text, listener)
        return this
    }

    fun show() = dialog.show()

    private fun bind(button: Button, text: String?, listener: View.OnClickListener?) {
        button.text = text
        button.visibility = View.VISIBLE
        button.setOnClickListener { v ->
            dialog.dismiss()
            listener?.onClick(v)
        }
    }
}
