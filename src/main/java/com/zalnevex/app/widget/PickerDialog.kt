/*
 * Wraps a bottom dialog holding one NumberPicker whose wheel shows the names of a list of
 * PubParamEntity items, with the wheel's value as the chosen item's index. builder must run first,
 * since it creates the dialog and picker that every other setter and show touch; each setter
 * returns the instance for chaining. Confirm dismisses and, if items were set, passes the item at
 * the wheel's value to the listener, while cancel only dismisses.
 */
package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.lahuoshenche.app.R
import com.zalnevex.app.model.PubParamEntity

/**
 * A one-wheel picker over items shown by name; confirm hands the chosen item to the listener.
 */
class PickerDialog(context: Context?) {

    interface ItemSelectListener {
        fun onItemSelected(param: PubParamEntity)
    }

    /**
     * A null context fails here with a NullPointerException at construction.
     */
    private val context: Context = context!!
    private lateinit var dialog: Dialog
    private lateinit var picker: NumberPicker
    private var items: List<PubParamEntity> = emptyList()
    private var listener: ItemSelectListener? = null

    fun builder(): PickerDialog {
        dialog = createDialog(context, R.layout.dialog_picker, Gravity.BOTTOM)
        picker = dialog.findViewById(R.id.np_picker_first)
        // Keeps the wheel's inner text field from taking focus, so names can't be typed over.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        dialog.findViewById<View>(R.id.btn_dialog_negative).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.btn_dialog_positive).setOnClickListener {
            dialog.dismiss()
            // With no items, confirm closes the dialog without calling the listener.
            if (items.isNotEmpty()) listener?.onItemSelected(items[picker.value])
        }
        return this
    }

    fun setTitle(title: String): PickerDialog {
        dialog.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun setItemDatasToString(items: ArrayList<PubParamEntity>): PickerDialog {
        this.items = items
        // An empty list leaves the wheel with whatever range and labels it already had.
        if (items.isNotEmpty()) {
            // Clearing the labels first lets the range change without being checked against the
            // old, possibly shorter labels array; the new labels are set once the range fits them.
            picker.displayedValues = null
            picker.minValue = 0
            picker.maxValue = items.size - 1
            // A null name shows as an empty label.
            picker.displayedValues = items.map { it.name ?: "" }.toTypedArray()
            picker.value = 0
        }
        return this
    }

    fun setItemSelectListener(listener: ItemSelectListener): PickerDialog {
        this.listener = listener
        return this
    }

    fun setCancelable(cancelable: Boolean): PickerDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): PickerDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() = dialog.show()
}
