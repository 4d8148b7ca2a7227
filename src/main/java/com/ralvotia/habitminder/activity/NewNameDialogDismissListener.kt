/*
 * Closes its AlertDialog on any click and ignores which view was clicked.
 */
package com.ralvotia.habitminder.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class NewNameDialogDismissListener (
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
