/*
 * Callback that receives one string to fill a tab.
 */
package com.ralvotia.habitminder.customui.listener

interface DayUiListener {
    fun populateTab(data: String)
}
