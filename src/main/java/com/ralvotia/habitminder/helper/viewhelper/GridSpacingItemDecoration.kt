package com.ralvotia.habitminder.helper.viewhelper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves space (in px) below the items of the last row of a grid with spanCount columns.
 */
class GridSpacingItemDecoration(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position >= (state.itemCount - 1) / spanCount * spanCount) {
            outRect.bottom = space
        }
    }
}
