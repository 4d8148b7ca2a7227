/*
 * Tracks one touched row and at most one open row. onInterceptTouchEvent records the down point
 * and the row's starting offset, and claims the gesture once a horizontal move passes the touch
 * slop; onTouchEvent then moves the row's swipe view, limited by clamp, and on release animates it
 * fully open or shut. An adapter observer and a recycler listener close or forget the open row.
 * attachToRecyclerView registers the observer on the adapter the list holds at that moment, so it
 * should be called after the adapter is set.
 */
package com.ralvotia.habitminder.helper.viewhelper

import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Lets the rows of a list (BaseSwipeOpenViewHolder) be swiped open sideways, in the directions
 * the callback allows (ItemTouchHelper.LEFT/RIGHT/START/END), to uncover the views under them.
 * A row stays open until another row is touched or the list's data changes; a row let go past
 * half its hidden size opens fully, otherwise it closes.
 */
class SwipeOpenItemTouchHelper(private val callback: SwipeCallback) : RecyclerView.OnItemTouchListener {

    /**
     * Bit mask of ItemTouchHelper direction flags, read by clamp on every move and release.
     */
    class SwipeCallback(val swipeDirs: Int)

    /**
     * When false, onInterceptTouchEvent claims no gesture, so no row can be swiped; a row already
     * open stays open.
     */
    var isSwipeEnabled = true

    private var recyclerView: RecyclerView? = null
    private var touchSlop = 0
    /**
     * Row left open by the last release, or null; at most one row is open.
     */
    private var openHolder: BaseSwipeOpenViewHolder? = null
    /**
     * Swipe row under the current down, or null when the down hit no such row, in which case
     * onTouchEvent ignores the gesture.
     */
    private var touchedHolder: BaseSwipeOpenViewHolder? = null
    private var downX = 0f
    private var downY = 0f
    /**
     * Offset of the row at down, so dragging an open row continues from its open position instead
     * of jumping back to 0.
     */
    private var startTranslation = 0f
    private var dragging = false

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            closeOpenHolder()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            closeOpenHolder()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            closeOpenHolder()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            closeOpenHolder()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            closeOpenHolder()
        }
    }

    // A recycled row comes back closed.
    private val recyclerListener = RecyclerView.RecyclerListener { holder ->
        if (holder is BaseSwipeOpenViewHolder) {
            holder.getSwipeView().translationX = 0f
            // Forgets the holder so a later close does not animate a holder now bound to another
            // item.
            if (holder === openHolder) openHolder = null
        }
    }

    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        // Attaching to the same list again does nothing, so listeners are never added twice.
        if (this.recyclerView === recyclerView) return
        this.recyclerView?.let {
            it.removeOnItemTouchListener(this)
            it.adapter?.unregisterAdapterDataObserver(dataObserver)
            it.removeRecyclerListener(recyclerListener)
        }
        this.recyclerView = recyclerView
        if (recyclerView != null) {
            // Minimum travel in px before a move counts as a swipe, from the device's
            // configuration.
            touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
            recyclerView.addOnItemTouchListener(this)
            recyclerView.adapter?.registerAdapterDataObserver(dataObserver)
            recyclerView.addRecyclerListener(recyclerListener)
        }
    }

    /** Opens again the row that was open when the state was saved under OPEN_POSITION. */
    fun restoreState(savedInstanceState: Bundle) {
        val position = savedInstanceState.getInt(OPEN_POSITION, RecyclerView.NO_POSITION)
        val translation = savedInstanceState.getFloat(OPEN_TRANSLATION, 0f)
        if (position == RecyclerView.NO_POSITION) return
        // Runs later on the UI thread; if no swipe row is bound to that position then, nothing is
        // restored. The saved offset is applied as stored, without clamp.
        recyclerView?.post {
            val holder = recyclerView?.findViewHolderForAdapterPosition(position)
            if (holder is BaseSwipeOpenViewHolder) {
                holder.getSwipeView().translationX = translation
                openHolder = holder
            }
        }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (!isSwipeEnabled) return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val child = rv.findChildViewUnder(e.x, e.y)
                touchedHolder = child?.let { rv.getChildViewHolder(it) as? BaseSwipeOpenViewHolder }
                // A down on another row closes the open one; a down on the open row keeps it, so
                // it can be dragged shut.
                if (openHolder != null && openHolder !== touchedHolder) closeOpenHolder()
                downX = e.x
                downY = e.y
                startTranslation = touchedHolder?.getSwipeView()?.translationX ?: 0f
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                val dy = e.y - downY
                // Only moves mostly sideways and past the slop are claimed: with slop 16, dx 20
                // and dy 5 starts a drag, dx 20 and dy 25 leaves it to the list's scrolling.
                if (touchedHolder != null && abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                    dragging = true
                    // Stops the list's parents from taking over the gesture once the row is
                    // dragging.
                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            // A tap that never became a drag clears the row here, since onTouchEvent is not called
            // for it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchedHolder = null
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        val holder = touchedHolder ?: return
        val swipeView = holder.getSwipeView()
        when (e.actionMasked) {
            // Offset is start offset plus finger travel: starting at -120 and moving the finger 50
            // px right gives -70, then clamped.
            MotionEvent.ACTION_MOVE -> if (dragging) {
                swipeView.translationX = clamp(rv, holder, startTranslation + e.x - downX)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val translation = swipeView.translationX
                // Clamping an unbounded offset of the same sign gives the fully open offset on
                // that side, or 0 when that side is not allowed.
                val fullyOpen = clamp(rv, holder, if (translation < 0) -Float.MAX_VALUE else Float.MAX_VALUE)
                // With fullyOpen -200, a release at -120 passes half (120 > 100) and opens to
                // -200; a release at -80 closes to 0.
                val target = if (fullyOpen != 0f && abs(translation) > abs(fullyOpen) / 2) fullyOpen else 0f
                swipeView.animate().translationX(target).start()
                // Only the released row becomes openHolder; closing it leaves none open.
                openHolder = if (target != 0f) holder else null
                touchedHolder = null
                dragging = false
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    /** Limits a row's offset to its hidden sizes in the allowed directions (left is negative). */
    private fun clamp(rv: RecyclerView, holder: BaseSwipeOpenViewHolder, translation: Float): Float {
        val rtl = ViewCompat.getLayoutDirection(rv) == ViewCompat.LAYOUT_DIRECTION_RTL
        val dirs = callback.swipeDirs
        val towardStart = if (rtl) ItemTouchHelper.RIGHT else ItemTouchHelper.LEFT
        val towardEnd = if (rtl) ItemTouchHelper.LEFT else ItemTouchHelper.RIGHT
        // Each side is allowed by its own flag or by START/END mapped through the layout
        // direction: START in a right-to-left list allows right, not left.
        val left = dirs and ItemTouchHelper.LEFT != 0 || (dirs and ItemTouchHelper.START != 0 && towardStart == ItemTouchHelper.LEFT) ||
            (dirs and ItemTouchHelper.END != 0 && towardEnd == ItemTouchHelper.LEFT)
        val right = dirs and ItemTouchHelper.RIGHT != 0 || (dirs and ItemTouchHelper.START != 0 && towardStart == ItemTouchHelper.RIGHT) ||
            (dirs and ItemTouchHelper.END != 0 && towardEnd == ItemTouchHelper.RIGHT)
        // Swiping left uncovers the view at the row's end in left-to-right layouts, at its start
        // in right-to-left ones.
        val leftLimit = if (left) -(if (rtl) holder.getStartHiddenViewSize() else holder.getEndHiddenViewSize()) else 0f
        val rightLimit = if (right) (if (rtl) holder.getEndHiddenViewSize() else holder.getStartHiddenViewSize()) else 0f
        // LTR with only LEFT allowed and an end hidden size of 150 gives [-150, 0]: -200 becomes
        // -150, 30 becomes 0. Hidden sizes must not be negative, since coerceIn throws when its
        // lower bound exceeds its upper.
        return translation.coerceIn(leftLimit, rightLimit)
    }

    private fun closeOpenHolder() {
        // Animates the open row back to 0; does nothing when no row is open.
        openHolder?.getSwipeView()?.animate()?.translationX(0f)?.start()
        openHolder = null
    }

    companion object {
        /**
         * Bundle keys read by restoreState: the open row's adapter position and its offset in px.
         */
        const val OPEN_POSITION = "swipe_open_position"
        const val OPEN_TRANSLATION = "swipe_open_translation"
    }
}
