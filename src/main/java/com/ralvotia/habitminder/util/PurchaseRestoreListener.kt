/*
 * Callback that reports the boolean outcome of a purchase restore.
 */
package com.ralvotia.habitminder.util

interface PurchaseRestoreListener {
    fun onPurchaseRestore(isPurchase: Boolean)
}
