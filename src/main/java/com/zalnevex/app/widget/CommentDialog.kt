package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.lahuoshenche.app.R

/**
 * The comment and reply input: a title, a text field and a send button. Sending a non-blank text
 * closes the dialog and hands the text to the listener.
 */
class CommentDialog(context: Context?) {

    interface OnSubmitListener {
        fun onSubmit(content: String)
    }

    private val context: Context = context!!
    private lateinit var dialog: Dialog
    private lateinit var input: EditText
    private var listener: OnSubmitListener? = null

    fun withDefaults(): CommentDialog {
        dialog = createDialog(context, R.layout.dialog_comment, Gravity.BOTTOM)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        input = dialog.findViewById(R.id.et_comment_input)
        dialog.findViewById<View>(R.id.btn_dialog_positive).setOnClickListener {
            val content = input.text.toString().trim()
            if (content.isNotEmpty()) {
                dialog.dismiss()
                listener?.onSubmit(content)
            }
        }
        return this
    }

    fun setTitle(title: String): CommentDialog {
        dialog.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    /**
     * Focuses the field with its text selected, so typing replaces it.
     */
    fun selectAll(): CommentDialog {
        input.setSelectAllOnFocus(true)
        input.requestFocus()
        return this
    }

    fun setOnSubmitListener(listener: OnSubmitListener): CommentDialog {
        this.listener = listener
        return this
    }

    fun show() = dialog.show()
}
