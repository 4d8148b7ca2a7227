/*
 * Robolectric tests for the timed sessions (meditate, breathe and relax), each opened from its
 * home row with active=1. The tests drive the sessions by advancing the main looper's clock and
 * check the remaining-time text, the minutes logged for each session and the home row's
 * percentage. Every habit has a 2 min goal, so a full session is 120 seconds and 30 seconds logs
 * as 0.5. Animation frames are paused while a session screen is open, and the breathing test
 * resumes them. The relax test also hands each startService intent to a ForegroundService it built
 * itself, then inspects the service's players and foreground notification.
 */
package com.ralvotia.habitminder.detail

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.HabitBreatheDetailActivity
import com.ralvotia.habitminder.activity.HabitRelaxDetailActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.habit.HabitMeditateDetailActivity
import com.ralvotia.habitminder.customui.view.CircleBreatheBar
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.relax.ForegroundService
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.jetbrains.anko.doAsync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionTimerTest {

    /**
     * Re-read on each access, so each test gets the application Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    private val today = DateConvertHelper.getCurrentDate()

    /**
     * The unit "min" with a goal of 2 makes logged values minutes: 30 seconds is 0.5 and a full
     * session is 2.
     */
    private fun habit(id: String, screenType: String) = storeHabit(id, goal = 2f, unit = "min", screenType = screenType, icon = "meditate")

    /** The home row of the habit once the home tab's list task has run. */
    private fun homeRow(main: MainActivity, habit: HabitModel): View {
        // An empty doAsync task serves as a barrier behind the home list's background work; the
        // 100 ms drain then lets the posted rows appear.
        Unit.doAsync { }.get()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        return main.findViewById<LinearLayout>(R.id.ll_habit_container).findViewWithTag(habit.habitName)
    }

    private fun homePercent(main: MainActivity, habit: HabitModel) =
        homeRow(main, habit).findViewById<TextView>(R.id.tv_per).text.toString()

    /** Taps the habit's home row and starts the screen MainActivity asks for, with active=1. */
    private fun <T : Activity> openFromHome(main: ActivityController<MainActivity>, habit: HabitModel, type: Class<T>): T {
        homeRow(main.get(), habit).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // The row must open the session screen with active set to 1; without the extra, the
        // default of 0 fails this check.
        assertEquals(1, intent.getIntExtra("active", 0))
        main.pause()
        // While a session runs, animation frames follow the clock instead of pushing it on
        ShadowChoreographer.setPaused(true)
        // Robolectric only records the intent, so the test builds the screen from it with frames
        // already paused.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun backHome(main: ActivityController<MainActivity>) {
        // Frames are resumed before home redraws; callers finish the session screen themselves,
        // either with back or with the leave dialog.
        ShadowChoreographer.setPaused(false)
        main.resume()
    }

    /**
     * Advances the main clock by count seconds and runs everything due, so a once-a-second ticker
     * fires count times.
     */
    private fun seconds(count: Long) = ShadowLooper.idleMainLooper(count, TimeUnit.SECONDS)

    private fun dayValues(habit: HabitModel) = app.dbManager.getHabitLogListFromId(habit.uniqueId!!, today).map { it.dataValue!! }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun meditationAsksBeforeLeavingMidSessionThenPausesAndLogsTheRestOfTheGoal() {
        val meditate = habit("System_Meditate", "sessionTrack")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, meditate, HabitMeditateDetailActivity::class.java)
        // Back 30 seconds in does not finish the screen but shows a confirmation; yes finishes it
        // and logs the 30 seconds as 0.5.
        screen.findViewById<View>(R.id.tv_start).performClick()
        seconds(30)
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(listOf(0.5f), dayValues(meditate))
        backHome(main)

        val again = openFromHome(main, meditate, HabitMeditateDetailActivity::class.java)
        // Reopened, the screen starts from what is left: 2:00 goal − 0:30 logged = 01:30.
        assertEquals("01:30", text(again, R.id.tv_unit_val))
        val start = again.findViewById<View>(R.id.tv_start)
        start.performClick()
        seconds(30)
        // A second tap on start pauses, and 30 more seconds leave the remaining time unchanged.
        start.performClick()
        val paused = text(again, R.id.tv_unit_val)
        seconds(30)
        assertEquals(paused, text(again, R.id.tv_unit_val))
        start.performClick()
        // Resumed with 60 seconds left, 61 seconds reach 00:00; this session logs 30 + 60 s = 1.5
        // min.
        seconds(61)
        assertEquals("00:00", text(again, R.id.tv_unit_val))
        assertEquals(listOf(0.5f, 1.5f), dayValues(meditate).sorted())
        // Restart runs a second full session, logged as the whole goal
        start.performClick()
        // 121 seconds cover the 120-second goal plus the tick that ends it.
        seconds(121)
        assertEquals(listOf(0.5f, 1.5f, 2f), dayValues(meditate).sorted())
        again.onBackPressed()
        assertTrue(again.isFinishing)
        backHome(main)
        // 4 min logged against a 2 min goal shows 100% on the home row.
        assertEquals("100%", homePercent(main.get(), meditate))
    }

    @Test
    fun aBreathingSessionBreathesUntilItsTimeIsUpAndLogsItsMinutes() {
        val breathe = habit("System_Breathe", "breath")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, breathe, HabitBreatheDetailActivity::class.java)
        val bar = screen.findViewById<CircleBreatheBar>(R.id.circle_breathe_bar)
        // The breathing circle redraws on every frame: frames keep pace with the clock here
        ShadowChoreographer.setPaused(false)

        screen.findViewById<View>(R.id.tv_start).performClick()
        // The circle's animator runs only while the session runs and stops once 120 seconds have
        // passed.
        assertTrue(bar.animator!!.isRunning)
        seconds(121)
        assertFalse(bar.animator!!.isRunning)
        assertEquals("00:00", text(screen, R.id.tv_unit_val))
        // The whole session becomes one row of 2 min.
        assertEquals(listOf(2f), dayValues(breathe))
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        backHome(main)
        assertEquals("100%", homePercent(main.get(), breathe))
    }

    @Test
    fun aBreathingSessionPausedForItsHistoryKeepsItsTimeLeftAndLogsItsMinutesOnLeaving() {
        val breathe = habit("System_Breathe", "breath")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, breathe, HabitBreatheDetailActivity::class.java)
        screen.findViewById<View>(R.id.tv_start).performClick()
        // The counter ticks on the circle's frames, which come only as the clock moves: a second
        // at a time, the first one starting the count
        repeat(31) { seconds(1) }
        // More pauses the session; the history screen comes back with a change
        screen.findViewById<View>(R.id.hmtv_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_history).performClick()
        // The history screen is launched for a result; the test answers with RESULT_OK and no
        // data.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // 31 one-second steps count 30 seconds, and 2:00 − 0:30 = 01:30, which is still shown
        // after the history result.
        assertEquals("01:30", text(screen, R.id.tv_unit_val))
        screen.onBackPressed()
        // Leaving asks for confirmation; yes logs the 30 seconds counted so far as 0.5.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(listOf(0.5f), dayValues(breathe))
    }

    @Test
    fun relaxPlaysItsSoundsThroughTheServiceAndLogsTheSession() {
        // Every player reports a one-hour length and no preparation delay, so no sound ends during
        // the test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        val relax = habit("System_Relax", "relax")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, relax, HabitRelaxDetailActivity::class.java)
        // Robolectric records startService intents without delivering them, so this service
        // instance receives them by hand.
        val service = Robolectric.buildService(ForegroundService::class.java).create().get()
        // The system hands each startService intent to the running service
        fun serviceRuns() {
            // Delivers the recorded intents in order until none remain; the elvis return ends the
            // loop.
            while (true) service.onStartCommand(shadowOf(app).nextStartedService ?: return, 0, 1)
        }
        val play = screen.findViewById<View>(R.id.hmtv_play)

        screen.findViewById<View>(R.id.hmtv_birds).performClick()
        // The birds tap must have placed a player under "birds" in the service's shared map.
        val birds: MediaPlayer = ForegroundService.mapplayer["birds"]!!
        // The sounds play in the foreground: a notification with a pause/resume action
        fun toggle() = shadowOf(service).lastForegroundNotification.actions.single().title.toString()
        play.performClick()
        serviceRuns()
        assertTrue(birds.isPlaying)
        assertEquals("Pause", toggle())
        // Play counts 60 seconds before the pause; no clock time passes while paused.
        seconds(60)
        play.performClick()
        serviceRuns()
        assertFalse(birds.isPlaying)
        assertEquals("Resume", toggle())
        play.performClick()
        serviceRuns()
        assertTrue(birds.isPlaying)
        // 60 + 60 seconds complete the 120-second goal, logged as a single 2 min row.
        seconds(61)
        assertEquals(listOf(2f), dayValues(relax))

        // A tap on the notification opens the relax screen of the habit
        val tapped = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(text(screen, R.id.tv_habit_name), text(Robolectric.buildActivity(HabitRelaxDetailActivity::class.java, tapped).setup().get(), R.id.tv_habit_name))

        // More ends the session with its sounds
        screen.findViewById<View>(R.id.hmtv_more).performClick()
        // More stops the service itself, takes it out of the foreground and stops the bird sound;
        // the dialog it also shows is dismissed afterwards.
        serviceRuns()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertFalse(birds.isPlaying)
        ShadowDialog.getLatestDialog().dismiss()
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        backHome(main)
        // The 2 min session logged against a 2 min goal shows 100%.
        assertEquals("100%", homePercent(main.get(), relax))
    }
}
