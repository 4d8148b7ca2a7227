package com.ralvotia.habitminder.premium

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.activity.habit.CreateHabitActivity
import com.ralvotia.habitminder.activity.habit.HabitSettingActivity
import com.ralvotia.habitminder.activity.habit.HabitYesNoDetailActivity
import com.ralvotia.habitminder.fragment.homefragment.StatisticsFragment
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.statsfragment.StatisticsFragment2
import com.ralvotia.habitminder.statsfragment.StatisticsFragment3
import com.ralvotia.habitminder.statsfragment.StatisticsFragment4
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.jetbrains.anko.doAsync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PremiumScreenTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    private fun habit(name: String) = storeHabit("Custom_$name", name, goal = 1f, screenType = "iDidit")

    private fun nextStarted(): Intent {
        ShadowLooper.idleMainLooper()
        return shadowOf(app).nextStartedActivity
    }

    private fun assertPremium(intent: Intent) = assertEquals(PremiumAPPActivity::class.java.name, intent.component!!.className)

    @Test
    fun eachGateOfAFreeInstallLeadsToPremiumWhereBuyingAndRestoringLeaveItLocked() {
        val yesNo = habit("Read"); habit("Walk"); habit("Stretch")

        // The three-habit limit: the manage screen's add row and the create screen.
        val manage = Robolectric.buildActivity(HabitSettingActivity::class.java).setup().get()
        manage.findViewById<View>(R.id.ll_main).performClick()
        assertPremium(nextStarted())
        val create = Intent(app, CreateHabitActivity::class.java).putExtra("from", "main")
        Robolectric.buildActivity(CreateHabitActivity::class.java, create).setup().get().startCustomHabit()
        val gate = nextStarted()
        assertPremium(gate)

        // Statistics pages 2 to 4 are locked behind their upgrade button.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.viewpager).setCurrentItem(1, false)
        ShadowLooper.idleMainLooper()
        val stats = main.supportFragmentManager.fragments.first { it is StatisticsFragment }
        for ((page, type) in listOf(1 to StatisticsFragment2::class.java, 2 to StatisticsFragment3::class.java, 3 to StatisticsFragment4::class.java)) {
            stats.requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(page, false)
            ShadowLooper.idleMainLooper()
            val fragment: Fragment = stats.childFragmentManager.fragments.first { type.isInstance(it) }
            assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.rl_lock).visibility)
            fragment.requireView().findViewById<View>(R.id.tv_upgrade).performClick()
            assertPremium(nextStarted())
        }

        // Notes and habit settings are left out of a habit's menu.
        val detail = Intent(app, HabitYesNoDetailActivity::class.java)
            .putExtra("habitmodel", yesNo).putExtra("selectedDate", DateConvertHelper.getCurrentDate())
        Robolectric.buildActivity(HabitYesNoDetailActivity::class.java, detail).setup().get()
            .findViewById<View>(R.id.hmtv_more).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_note)!!.visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.ll_habit_settings)!!.visibility)

        // The premium screen with its six feature pages; no Play Store answers here.
        val premium = Robolectric.buildActivity(PremiumAPPActivity::class.java, gate).setup().get()
        assertEquals(6, premium.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        Unit.doAsync { }.get()
        ShadowLooper.idleMainLooper()
        premium.findViewById<View>(R.id.rl_year).performClick()
        premium.findViewById<View>(R.id.rl_year).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(PrefrenceHelper.getIsAppPurchase(app))
        assertEquals(premium.getString(R.string.str_startplan), premium.findViewById<TextView>(R.id.txt_continue).text.toString())

        premium.findViewById<View>(R.id.tv_restore).performClick()
        Unit.doAsync { }.get()
        ShadowLooper.idleMainLooper()
        assertFalse(PrefrenceHelper.getIsAppPurchase(app))
    }
}
