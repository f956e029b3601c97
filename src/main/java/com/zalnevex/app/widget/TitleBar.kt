/*
 * Lays out five white TextViews in a 48dp-high row: a back label, a left title, a centred title
 * that takes the remaining width, a right title and a share item. The back label and the centred
 * title always show. The left and right titles hide when their text is null or empty, and the
 * share item stays hidden until setRightImage3Resource gives it an icon. The title and right title
 * can come from layout attributes, and each item gets its click listener through its own setter.
 */
package com.zalnevex.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lahuoshenche.app.R

/**
 * A screen's title bar: the back area and an optional left title on the left, the title in the
 * middle, an optional right title and right image (shown with the word 分享) on the right. Texts can
 * come from the layout (app:titleText, app:rightTitle).
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    /**
     * Property initialisers run before init, so every item already exists when init configures and
     * adds it.
     */
    private val leftLayout = barText()
    private val leftTitle = barText()
    val title = barText()
    private val rightTitle = barText()
    private val rightImage3 = barText()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 48dp in pixels, for example 96px at density 2. It serves both as the bar's minimum
        // height and as each item's height.
        val height = (48 * resources.displayMetrics.density).toInt()
        minimumHeight = height
        // Falls back to the title bar colour only when the layout gave no background.
        if (background == null) setBackgroundResource(R.color.title_bar_color)
        leftLayout.setText(R.string.title_bar_back)
        title.gravity = Gravity.CENTER
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.setSingleLine()
        rightImage3.visibility = View.GONE
        addView(leftLayout, LayoutParams(LayoutParams.WRAP_CONTENT, height))
        addView(leftTitle, LayoutParams(LayoutParams.WRAP_CONTENT, height))
        // Zero width with weight 1 makes the title fill whatever the side items leave, so it
        // always sits between them.
        addView(title, LayoutParams(0, height, 1f))
        addView(rightTitle, LayoutParams(LayoutParams.WRAP_CONTENT, height))
        addView(rightImage3, LayoutParams(LayoutParams.WRAP_CONTENT, height))
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        title.text = a.getString(R.styleable.TitleBar_titleText)
        // The right title stays hidden when the attribute is absent.
        showText(rightTitle, a.getString(R.styleable.TitleBar_rightTitle))
        // The attribute values were already read, so the TypedArray can be handed back here.
        a.recycle()
    }

    private fun barText() = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // 12dp horizontal padding on each item, for example 24px each side at density 2.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
    }

    private fun showText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun setLeftTitle(text: String?) = showText(leftTitle, text)

    fun setLeftLayoutClickListener(listener: View.OnClickListener?) = leftLayout.setOnClickListener(listener)

    fun setLeftTitleClickListener(listener: View.OnClickListener?) = leftTitle.setOnClickListener(listener)

    fun setRightTitleClickListener(listener: View.OnClickListener?) = rightTitle.setOnClickListener(listener)

    fun setRightImage3Resource(resId: Int) {
        // Puts the icon to the left of the share label; a resId of 0 leaves no icon but still
        // shows the label.
        rightImage3.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
        rightImage3.setText(R.string.title_bar_share)
        rightImage3.visibility = View.VISIBLE
    }

    fun setRightImage3ClickListener(listener: View.OnClickListener?) = rightImage3.setOnClickListener(listener)
}
