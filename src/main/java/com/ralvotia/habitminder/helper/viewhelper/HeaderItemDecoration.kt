package com.ralvotia.habitminder.helper.viewhelper

import android.view.View

/**
 * Sticky list headers: an adapter that has header rows describes them through
 * StickyHeaderInterface.
 */
class HeaderItemDecoration {

    interface StickyHeaderInterface {
        fun getHeaderPositionForItem(itemPosition: Int): Int
        fun getHeaderLayout(headerPosition: Int): Int
        fun bindHeaderData(header: View, headerPosition: Int)
        fun isHeader(itemPosition: Int): Boolean
    }

    // Told which header view is showing at the top.
    interface StickyHeaderCallInterface {
        fun getHeaderItem(currentHeader: View?)
    }
}
