package com.ralvotia.habitminder.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Closes the dialog it was built with. The value dialog's close icon uses it.
 */
internal class DialogGoalDismissListener(val dialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
