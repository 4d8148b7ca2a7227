/*
 * Closes the AlertDialog it was built with whenever any view is clicked.
 */
package com.ralvotia.habitminder.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DialogGoalDismissListener (
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
