package com.zalnevex.app.ui.index

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps around a two-column video grid, sized from the screen width (1/40 of it).
 */
class VideoSpaceDecoration(screenWidth: Int) : RecyclerView.ItemDecoration() {

    private val space = screenWidth / 40

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildAdapterPosition(view) % 2
        outRect.left = if (column == 0) space else space / 2
        outRect.right = if (column == 0) space / 2 else space
        outRect.top = space
    }
}
