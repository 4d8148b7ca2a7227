package com.ralvotia.habitminder.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Closes the dialog it was built with when the view is clicked.
 */
internal class DialogGoalUnitDismissListener(val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
