package com.zalnevex.app.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.lahuoshenche.app.R

/**
 * A bottom tab: the label is android:text, the icon android:drawableTop. The selected tab shows
 * its label and icon in the primary colour, the others in grey.
 */
class MainTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextView(context, attrs) {

    private val normalColor = ContextCompat.getColor(context, R.color.text_secondary_color)
    private val selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)

    init {
        gravity = Gravity.CENTER
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(selectedColor, normalColor)))
        tintIcon()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        tintIcon()
    }

    private fun tintIcon() {
        compoundDrawables.forEach {
            it?.mutate()?.setColorFilter(if (isSelected) selectedColor else normalColor, PorterDuff.Mode.SRC_IN)
        }
    }
}
