/*
 * Dismisses the AlertDialog it holds on any click and leaves the goal and unit values untouched.
 */
package com.ralvotia.habitminder.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DialogGoalUnitDismissListener (
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
