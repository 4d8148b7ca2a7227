package com.ralvotia.habitminder.helper.viewhelper

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that SwipeOpenItemTouchHelper can slide open: getSwipeView is the part that moves,
 * and the hidden sizes (px) are how far it may move to uncover what lies under its start and end.
 */
abstract class BaseSwipeOpenViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun getSwipeView(): View

    abstract fun getStartHiddenViewSize(): Float

    abstract fun getEndHiddenViewSize(): Float
}
