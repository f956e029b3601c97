/*
 * Draws the sections of a SectionIndexer as a column of equal cells and scrolls a linked
 * RecyclerView when a cell is touched or dragged over. setAdapter supplies the sections,
 * setRecyclerView the list to scroll, and setSectionHeader the section to highlight.
 * setSectionHeader can be fed from the list side and is also called by touches. With no indexer or
 * no sections nothing is drawn and touches are not consumed.
 */
package com.zalnevex.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.SectionIndexer
import com.lahuoshenche.app.R

/**
 * The A-Z index bar beside a list: it shows the adapter's section letters, highlights the section
 * at the top of the list, and a touch on a letter scrolls the list to that section.
 */
class SideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {

    private var indexer: SectionIndexer? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Compared with each section's toString, so the highlight only shows on an exact string match.
     */
    private var current: String? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    private val normalColor = ContextCompat.getColor(context, R.color.text_secondary_color)
    private val selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)

    fun setAdapter(indexer: SectionIndexer?) {
        this.indexer = indexer
        invalidate()
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun setSectionHeader(section: String?) {
        current = section
        invalidate()
    }

    private fun sections(): Array<Any> = indexer?.sections ?: emptyArray()

    override fun onDraw(canvas: Canvas) {
        val sections = sections()
        if (sections.isEmpty()) return
        // Each section gets an equal slice of the height: 26 sections on a 520px view give 20px
        // cells.
        val cell = height.toFloat() / sections.size
        sections.forEachIndexed { i, section ->
            paint.color = if (section.toString() == current) selectedColor else normalColor
            // The baseline sits half a text size below the cell's middle; with 20px cells and 24px
            // text, index 0 draws at y 22.
            canvas.drawText(section.toString(), width / 2f, cell * i + (cell + paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val sections = sections()
        if (sections.isEmpty()) return false
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // Maps the touch y to a cell and clamps it, so dragging past either end picks the
            // first or last section; y 105 on 520px with 26 sections gives 5.25, so index 5.
            val index = (event.y / height * sections.size).toInt().coerceIn(0, sections.size - 1)
            val position = indexer?.getPositionForSection(index) ?: return true
            val manager = recyclerView?.layoutManager
            // A LinearLayoutManager puts the section's first row at the very top; other managers
            // only scroll it into view.
            if (manager is LinearLayoutManager) {
                manager.scrollToPositionWithOffset(position, 0)
            } else {
                recyclerView?.scrollToPosition(position)
            }
            setSectionHeader(sections[index].toString())
        }
        // Returns true for every action once sections exist, so the bar keeps getting the move
        // events of the same gesture.
        return true
    }
}
