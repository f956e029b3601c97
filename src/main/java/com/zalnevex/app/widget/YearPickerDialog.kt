/*
 * Shows a bottom dialog with two NumberPickers, each ranging from 1 to 20 and labelled through a
 * string resource, starting at 1 and 3. builder creates the dialog and both wheels, and must run
 * before setTitle, setCanceledOnTouchOutside and show. Confirm dismisses and passes the two values
 * in order, so the user may turn either wheel higher.
 */
package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.lahuoshenche.app.R

/**
 * A two-wheel range picker of vehicle ages in years (from and to); confirm hands both to the
 * listener, the smaller first.
 */
class YearPickerDialog(context: Context?) {

    interface YearPickerListener {
        fun onYearSelected(startYear: Int, endYear: Int)
    }

    /**
     * A null context fails here with a NullPointerException.
     */
    private val context: Context = context!!
    private lateinit var dialog: Dialog
    private var listener: YearPickerListener? = null

    fun builder(): YearPickerDialog {
        dialog = createDialog(context, R.layout.dialog_picker, Gravity.BOTTOM)
        // Uses the same layout as PickerDialog and switches on its second wheel.
        val start = wheel(R.id.np_picker_first, 1)
        val end = wheel(R.id.np_picker_second, 3)
        dialog.findViewById<View>(R.id.btn_dialog_negative).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.btn_dialog_positive).setOnClickListener {
            dialog.dismiss()
            // Ordering makes the result independent of which wheel holds the larger value: 7 and 2
            // report (2, 7), and equal values report the same number twice.
            listener?.onYearSelected(minOf(start.value, end.value), maxOf(start.value, end.value))
        }
        return this
    }

    private fun wheel(id: Int, value: Int): NumberPicker {
        val picker = dialog.findViewById<NumberPicker>(id)
        // Forced visible so the second wheel shows whatever visibility the layout gave it.
        picker.visibility = View.VISIBLE
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        picker.minValue = 1
        picker.maxValue = 20
        // The formatter changes only the label; the value stays the plain number of years.
        picker.setFormatter { context.getString(R.string.year_picker_unit, it) }
        picker.value = value
        return picker
    }

    fun setTitle(title: String): YearPickerDialog {
        dialog.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun setYearSelectListener(listener: YearPickerListener): YearPickerDialog {
        this.listener = listener
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): YearPickerDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() = dialog.show()
}
