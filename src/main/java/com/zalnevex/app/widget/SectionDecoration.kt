package com.zalnevex.app.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Section headers for a list: a header bar with the section name is drawn above the first row of
 * each section. When sticky, the header of the section at the top stays pinned and is pushed up by
 * the next one. onSectionChanged reports the section at the top when it changes.
 */
abstract class SectionDecoration : RecyclerView.ItemDecoration() {

    private var sectionHeight = 0
    private var textPaddingLeft = 0
    private var sticky = false
    private var topSection: String? = null
    private val background = Paint()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    abstract fun getSectionName(position: Int): String?

    open fun onSectionChanged(sectionData: String?) {}

    fun setSectionHeight(height: Int) {
        sectionHeight = height
    }

    fun setSectionBackground(color: Int) {
        background.color = color
    }

    fun setTextPaddingLeft(padding: Int) {
        textPaddingLeft = padding
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
    }

    fun setSticky(sticky: Boolean) {
        this.sticky = sticky
    }

    fun setTextSize(size: Int) {
        textPaint.textSize = size.toFloat()
    }

    fun release() {
        topSection = null
    }

    private fun isFirstInSection(position: Int): Boolean {
        val name = getSectionName(position) ?: return false
        return position == 0 || name != getSectionName(position - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, if (position != RecyclerView.NO_POSITION && isFirstInSection(position)) sectionHeight else 0, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var top: String? = null
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val name = getSectionName(position) ?: continue
            if (top == null) {
                top = name
                if (sticky) {
                    // The pinned header moves up with the last row of its section.
                    var bottom = sectionHeight
                    if (child.bottom < sectionHeight && getSectionName(position + 1) != name) bottom = child.bottom
                    drawHeader(c, parent, name, bottom)
                    continue
                }
            }
            if (isFirstInSection(position)) drawHeader(c, parent, name, child.top)
        }
        if (top != topSection) {
            topSection = top
            onSectionChanged(top)
        }
    }

    private fun drawHeader(c: Canvas, parent: RecyclerView, name: String, bottom: Int) {
        val top = bottom - sectionHeight
        c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(),
                bottom.toFloat(), background)
        val baseline = top + (sectionHeight - textPaint.descent() - textPaint.ascent()) / 2
        c.drawText(name, (parent.paddingLeft + textPaddingLeft).toFloat(), baseline, textPaint)
    }
}
