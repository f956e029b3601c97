package com.zalnevex.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Plain divider lines of [size] px in [color]: orientation 0 draws a line under each row of a
 * vertical list, any other value a line after each item of a horizontal list.
 */
class DividerDecoration(context: Context, private val orientation: Int, private val size: Int, color: Int) :
        RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }
    private var leftMargin = 0

    fun setLeftMargin(margin: Int) {
        leftMargin = margin
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == 0) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == 0) {
                c.drawRect((parent.paddingLeft + leftMargin).toFloat(), child.bottom.toFloat(),
                        (parent.width - parent.paddingRight).toFloat(), (child.bottom + size).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + size).toFloat(),
                        child.bottom.toFloat(), paint)
            }
        }
    }
}
