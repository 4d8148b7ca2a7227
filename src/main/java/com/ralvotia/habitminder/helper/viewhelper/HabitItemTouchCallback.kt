/*
 * Drag events pass through this callback to the adapter's contract: onSelectedChanged reports when
 * a row is picked up, onMove forwards each position change, and clearView reports when the row is
 * let go. Only HabitEditAdapter.ItemViewHolder rows get the pick-up and let-go calls.
 */
package com.ralvotia.habitminder.helper.viewhelper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.adapter.HabitEditAdapter

/**
 * Drag-to-reorder for the habit edit list: rows move up and down only, and a drag starts from the
 * row's handle (through OnStartDragListener), not from a long press. No swipe.
 */
class HabitItemTouchCallback(private val mAdapter: ItemTouchHelperContract) : ItemTouchHelper.Callback() {

    /**
     * onRowMoved can be called many times in one drag, once for each row the dragged row passes,
     * so the adapter must move its own data each time.
     */
    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: HabitEditAdapter.ItemViewHolder)
        fun onRowClear(myViewHolder: HabitEditAdapter.ItemViewHolder)
    }

    /**
     * With long press off, a drag begins only when ItemTouchHelper.startDrag is called for the
     * row.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the move was applied.
        mAdapter.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // When a row is released, this is called with the idle state and no row, so only a pick-up
        // reaches onRowSelected. The release is reported from clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is HabitEditAdapter.ItemViewHolder) {
            mAdapter.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // super resets the row's drag offset and elevation first, so onRowClear sees the row back
        // at rest.
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is HabitEditAdapter.ItemViewHolder) {
            mAdapter.onRowClear(viewHolder)
        }
    }
}
