package com.zalnevex.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row when one does not fit. The children
 * come from a BaseListAdapter; a tap on one reports its position.
 */
class AutoFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ViewGroup(context, attrs) {

    private var listener: ((Int, View) -> Unit)? = null

    fun setAdapter(adapter: BaseListAdapter<*>) {
        removeAllViews()
        for (i in 0 until adapter.getCount()) {
            val view = adapter.getView(i)
            view.setOnClickListener { listener?.invoke(i, it) }
            addView(view)
        }
    }

    fun setOnItemClickListener(listener: (position: Int, view: View) -> Unit) {
        this.listener = listener
    }

    fun clearViews() = removeAllViews()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val size = place(maxWidth, false)
        setMeasuredDimension(resolveSize(size[0] + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(size[1] + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l - paddingLeft - paddingRight, true)
    }

    /**
     * Walks the children row by row within [maxWidth], laying them out when [layout] is true;
     * gives the width and height used.
     */
    private fun place(maxWidth: Int, layout: Boolean): IntArray {
        var x = 0
        var y = 0
        var rowHeight = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                y += rowHeight
                x = 0
                rowHeight = 0
            }
            if (layout) child.layout(paddingLeft + x, paddingTop + y,
                    paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth
            width = maxOf(width, x)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return intArrayOf(width, y + rowHeight)
    }
}
