/*
 * Stores three habits, then taps the add row on the habit management screen and expects
 * PremiumAPPActivity to open. That screen is built from the same intent, and its plan and restore
 * rows are tapped with no store replies available. The app must still report no purchase and keep
 * its start-plan button text. Waiting on Anko's background thread and then the main looper lets
 * each step's queued work finish before it is checked.
 */
package com.ralvotia.habitminder.premium

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.activity.habit.HabitSettingActivity
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.jetbrains.anko.doAsync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PremiumScreenTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    /**
     * Each call stores a one-per-day habit under a "Custom_" id built from its name.
     */
    private fun habit(name: String) = storeHabit("Custom_$name", name, goal = 1f, screenType = "iDidit")

    @Test
    fun theManageScreensHabitLimitLeadsToPremiumWhereBuyingAndRestoringLeaveItLocked() {
        // Three stored habits put the add row over its limit.
        habit("Read"); habit("Walk"); habit("Stretch")

        // The three-habit limit on the manage screen's add row (the create screen's is in CreateHabitTest).
        val manage = Robolectric.buildActivity(HabitSettingActivity::class.java).setup().get()
        manage.findViewById<View>(R.id.ll_main).performClick()
        ShadowLooper.idleMainLooper()
        val gate = shadowOf(app).nextStartedActivity
        assertEquals(PremiumAPPActivity::class.java.name, gate.component!!.className)

        // The premium screen with its six feature pages; no Play Store answers here.
        val premium = Robolectric.buildActivity(PremiumAPPActivity::class.java, gate).setup().get()
        assertEquals(6, premium.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        // Lets the screen's background work on Anko's thread finish, then applies its results on
        // the main thread.
        Unit.doAsync { }.get()
        ShadowLooper.idleMainLooper()
        premium.findViewById<View>(R.id.rl_year).performClick()
        // Tapping the yearly plan twice with no store connection records no purchase and leaves
        // the button's text unchanged.
        premium.findViewById<View>(R.id.rl_year).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(PrefrenceHelper.getIsAppPurchase(app))
        assertEquals(premium.getString(R.string.str_startplan), premium.findViewById<TextView>(R.id.txt_continue).text.toString())

        // Restoring with no store replies also leaves the purchase flag unset.
        premium.findViewById<View>(R.id.tv_restore).performClick()
        Unit.doAsync { }.get()
        ShadowLooper.idleMainLooper()
        assertFalse(PrefrenceHelper.getIsAppPurchase(app))
    }
}
