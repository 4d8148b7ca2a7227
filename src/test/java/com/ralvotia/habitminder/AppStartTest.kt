/*
 * Robolectric test of the first run: LaunchActivity opens the tutorial, the tutorial's last page
 * opens habit creation and finishes, and a second launch opens MainActivity. launchNext starts the
 * launcher activity from the package's launch intent and reads from the application shadow which
 * activity it started. The steps must stay in this order, because the second launch is expected to
 * route elsewhere only after the tutorial has been passed.
 */
package com.ralvotia.habitminder

import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvotia.habitminder.activity.LaunchActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.TutorialActivity
import com.ralvotia.habitminder.activity.habit.CreateHabitActivity
import com.ralvotia.habitminder.fragment.TutorialCreateHabitFragment
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    private fun launchNext(): String {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(LaunchActivity::class.java, launch).setup()
        // Runs main looper tasks posted up to one second ahead. If the launcher starts its next
        // screen after a delay, nextStartedActivity would otherwise be null and the !! would
        // throw.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    @Test
    fun firstRunShowsTutorialAndItsLastPageLeadsToMainActivityWithThreeTabs() {
        assertEquals(TutorialActivity::class.java.name, launchNext())

        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val pager = tutorial.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(5, pager.adapter!!.count)
        // Index 4 is the last of the five pages. Passing false skips the smooth scroll, and the
        // idle that follows lets that page's fragment attach before it is searched for.
        pager.setCurrentItem(4, false)
        ShadowLooper.idleMainLooper()
        // first throws when no fragment of that type has been added.
        val lastPage = tutorial.supportFragmentManager.fragments.first { it is TutorialCreateHabitFragment }
        lastPage.requireView().findViewById<LinearLayout>(R.id.ll_create_habit).performClick()
        assertEquals(CreateHabitActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(tutorial.isFinishing)

        assertEquals(MainActivity::class.java.name, launchNext())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertEquals(4, main.findViewById<BottomNavigationView>(R.id.navigation).menu.size())
    }
}
