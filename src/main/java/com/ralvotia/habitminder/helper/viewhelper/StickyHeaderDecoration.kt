package com.ralvotia.habitminder.helper.viewhelper

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the topmost visible row drawn at the top of the list; the next header
 * pushes it up as it arrives. The adapter describes its headers through
 * HeaderItemDecoration.StickyHeaderInterface, and the callback is handed each header drawn.
 * Headers are measured at most maxHeaderHeight px tall.
 */
class StickyHeaderDecoration(
    private val listener: HeaderItemDecoration.StickyHeaderInterface,
    private val callback: StickyHeaderCallback?,
    private val maxHeaderHeight: Int
) : RecyclerView.ItemDecoration() {

    interface StickyHeaderCallback {
        fun getHeaderItem(header: View?)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerPosition = listener.getHeaderPositionForItem(topChildPosition)
        val header = LayoutInflater.from(parent.context)
            .inflate(listener.getHeaderLayout(headerPosition), parent, false)
        listener.bindHeaderData(header, headerPosition)
        fixLayoutSize(parent, header)
        callback?.getHeaderItem(header)

        // The next section's header, once it touches this one, pushes it up.
        val childInContact = getChildInContact(parent, header.bottom)
        val top = if (childInContact != null && listener.isHeader(parent.getChildAdapterPosition(childInContact)))
            childInContact.top - header.height else 0
        c.save()
        c.translate(0f, top.toFloat())
        header.draw(c)
        c.restore()
    }

    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.bottom > contactPoint && child.top <= contactPoint) return child
        }
        return null
    }

    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeaderHeight, View.MeasureSpec.AT_MOST)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height
        )
        view.measure(childWidthSpec, childHeightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
