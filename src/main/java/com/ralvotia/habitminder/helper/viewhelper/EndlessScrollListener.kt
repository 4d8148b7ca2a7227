package com.ralvotia.habitminder.helper.viewhelper

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end. A page is
 * asked for once; the next one only after the list has grown.
 */
abstract class EndlessScrollListener(private val layoutManager: GridLayoutManager) : RecyclerView.OnScrollListener() {

    private val visibleThreshold = 5 * layoutManager.spanCount
    private var currentPage = 1
    private var previousTotalItemCount = 0
    private var loading = true

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount

        // A shorter list means it was cleared and reloaded: start counting pages again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1
            previousTotalItemCount = totalItemCount
            loading = totalItemCount == 0
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }
}
