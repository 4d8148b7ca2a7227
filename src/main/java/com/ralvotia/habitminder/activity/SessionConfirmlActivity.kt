/*
 * A two-button confirmation screen: the primary button finishes with RESULT_OK and the secondary
 * with RESULT_CANCELED. MeditateDetailActivity logs the paused session only on RESULT_OK.
 */
package com.ralvotia.habitminder.activity

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import base.HabitActivityBase
import app.ui.styles.ViewIds
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.view.HabitTextView

class SessionConfirmlActivity : HabitActivityBase() {

    private fun onConfirmClick(view: View) {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Backing out without a choice also returns RESULT_CANCELED by default, so the caller treats
     * it the same way.
     */
    private fun onCancelClick(view: View) {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        setContentView(R.layout.activity_session_confirm)
        // Both buttons get the same black background; each cast requires a GradientDrawable
        // background.
        val primaryButtonBackground = findViewById<HabitTextView>(ViewIds.primaryButton).background.current as GradientDrawable
        primaryButtonBackground.setColor(resources.getColor(R.color.black_button))

        val secondaryButtonBackground = findViewById<HabitTextView>(ViewIds.secondaryButton).background.current as GradientDrawable
        secondaryButtonBackground.setColor(resources.getColor(R.color.black_button))

        findViewById<HabitTextView>(ViewIds.primaryButton).setOnClickListener { view ->
            onConfirmClick(view)
        }

        findViewById<HabitTextView>(ViewIds.secondaryButton).setOnClickListener { view ->
            onCancelClick(view)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
