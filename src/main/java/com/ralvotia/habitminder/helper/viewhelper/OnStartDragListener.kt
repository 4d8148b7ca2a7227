package com.ralvotia.habitminder.helper.viewhelper

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when a row's drag handle is touched, so the host can start the drag on its ItemTouchHelper.
 */
interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
