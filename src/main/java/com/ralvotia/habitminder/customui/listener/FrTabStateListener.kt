/*
 * Callback that fills a tab from a string list and also receives a progress value.
 */
package com.ralvotia.habitminder.customui.listener

import java.util.ArrayList

interface FrTabStateListener {
    fun populateTab(data: ArrayList<String>)
    fun invoke(progress: Int)
}
