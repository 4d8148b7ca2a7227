/*
 * Tests reminder scheduling and delivery. Habits are stored with reminder times, and the shadow
 * AlarmManager is polled until the scheduler has set that habit's alarms, whose trigger times and
 * intervals are then checked. The tests then stand in for the system: they hand an alarm's saved
 * intent to the receivers the manifest declares, read the notification that gets posted, and tap
 * its actions by title. Rescheduling on boot and the notification-permission screen's stored
 * answer are covered too. The scheduler's static busy flag is cleared before each test and read
 * while polling, so a run still in progress is never mistaken for a finished one.
 */
package com.ralvotia.habitminder.notification

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.pm.PackageManager
import com.ralvotia.habitminder.activity.LaunchActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.NotificationPermisionActivity
import com.ralvotia.habitminder.activity.habit.HabitMeditateDetailActivity
import com.ralvotia.habitminder.helper.logichelper.HomeLogic
import com.ralvotia.habitminder.helper.notification.ParcelHelper
import com.ralvotia.habitminder.helper.notification.ReminderManager
import com.ralvotia.habitminder.helper.notification.ReminderReceiver
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.NotificationModel
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowLooper
import permission.ReminderPermissionStatus
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RemindersTest {

    /**
     * These getters resolve per use, so they always belong to the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    // A habit as the create screen saves it: reminder times in the form it writes.
    private fun habit(id: String, screenType: String, unit: String, frequencyType: Int = 0, frequency: String = "SUN,MON,TUE,WED,THU,FRI,SAT", time: String = "18:00") =
        storeHabit(id, "My $screenType", unit = unit, screenType = screenType) {
            habitCategory = "Custom"
            this.frequencyType = frequencyType
            this.frequency = frequency
            dayTime = 0
            // The spaces and brackets are kept as written, so the scheduler has to parse this
            // exact form.
            reminderTimes = "[  \"$time \" ] "
            allReminderTimes = reminderTimes
            habitSound = "Default"
        }

    /**
     * The field is static, since it is read and written below with a null receiver.
     */
    private val busy = ReminderManager::class.java.getDeclaredField("isScheduleInProcess").apply { isAccessible = true }

    // Each test gets a fresh app but the scheduler's process-wide flag outlives it; a new process
    // starts with it cleared (a run that threw in an earlier test would leave it set for good).
    @Before
    fun freshProcess() = busy.setBoolean(null, false)

    /**
     * The alarm's PendingIntent carries a NotificationModel, marshalled into bytes under
     * "notification". Alarms without it, such as the app timer, give null and are skipped by the
     * callers.
     */
    private fun model(alarm: ScheduledAlarm): NotificationModel? =
        shadowOf(alarm.operation).savedIntent.getByteArrayExtra("notification")?.let { ParcelHelper.unmarshall(it, NotificationModel.CREATOR) }

    // Scheduling runs on a background thread (one run at a time; a call during a run is dropped):
    // wait until a run has set the habit's alarms, refreshing as the app's data events do if asked.
    private fun alarmsFor(habit: HabitModel, refresh: Boolean = true): List<ScheduledAlarm> {
        // Polling stops after 500 rounds of 10 ms, about five seconds. It returns only once alarms
        // exist and no run is active, so a half-finished run is never read. Every 50th round,
        // about every half second, it asks for scheduling again, since a request made during a run
        // is dropped.
        repeat(500) { round ->
            val found = alarms.scheduledAlarms.filter { model(it)?.habitUniqueId == habit.uniqueId }
            if (found.isNotEmpty() && !busy.getBoolean(null)) return found
            if (refresh && round % 50 == 49) app.refreshReminders()
            Thread.sleep(10)
        }
        throw AssertionError("no alarm for ${habit.habitName}")
    }

    // The system's delivery: each receiver the manifest declares for the intent gets it (the test
    // resources give Robolectric no manifest receivers of its own to send to).
    private fun deliver(intent: Intent) {
        val receivers = app.packageManager.queryBroadcastReceivers(intent, 0)
        assertTrue("no receiver for $intent", receivers.isNotEmpty())
        // Each receiver is built through its no-argument constructor and called directly on the
        // test thread. Idling the main looper afterwards runs any work the receiver posted.
        receivers.forEach { (Class.forName(it.activityInfo.name).newInstance() as BroadcastReceiver).onReceive(app, intent) }
        ShadowLooper.idleMainLooper()
    }

    private fun fire(alarm: ScheduledAlarm): Notification {
        deliver(shadowOf(alarm.operation).savedIntent)
        // The notification is found by the notifyId in the alarm's model, so it must have been
        // posted under that id.
        return notifications.getNotification(model(alarm)!!.notifyId!!)
    }

    /**
     * Throws if the notification has no action with this exact title.
     */
    private fun tap(notification: Notification, action: String) =
        deliver(shadowOf(notification.actions.first { it.title == action }.actionIntent).savedIntent)

    /**
     * Today's summed log value for the habit, or 0 when it has no entry today.
     */
    private fun loggedToday(habit: HabitModel): Float =
        HomeLogic.getHabitDataForIdentifiers(app, DateConvertHelper.getCurrentDate(), arrayListOf(habit))!![habit.uniqueId]?.sum ?: 0f

    @Test
    fun addingAHabitSetsADailyAlarmAtItsReminderTime() {
        // No refresh, so the alarm can only come from the scheduling that adding the habit starts.
        val alarm = alarmsFor(habit("System_Custom", "iDidit", "count"), refresh = false).single()

        val due = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 18); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // If 18:00 has already passed today, the first reminder is due at 18:00 tomorrow.
        if (due.timeInMillis < System.currentTimeMillis()) due.add(Calendar.DATE, 1)
        assertEquals(due.timeInMillis, alarm.triggerAtTime)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(ReminderReceiver::class.java.name, intent.component!!.className)
        assertEquals("com.ralvotia.habitminder.action.HMAlarm", intent.action)
        // Android 12+ refuses a PendingIntent that states neither mutability flag.
        assertTrue(shadowOf(alarm.operation).isImmutable)
    }

    @Test
    fun aHabitOnTodaysWeekdayOnlyWhoseTimeHasPassedIsRemindedOnThatWeekdayNextWeek() {
        val today = DateConvertHelper.getStringForDay(DateConvertHelper.getCurrentDate())!!.uppercase()
        // A 00:00 time has already passed today, so the only due day left is the same weekday one
        // week on, and the alarm repeats every 7 days.
        val alarm = alarmsFor(habit("System_Custom", "iDidit", "count", frequency = today, time = "00:00")).single()

        val due = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        due.add(Calendar.DATE, 7)
        assertEquals(due.timeInMillis, alarm.triggerAtTime)
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval)
    }

    @Test
    fun aMonthlyHabitForTheBeginningOfTheMonthIsRemindedInItsFirstTenDays() {
        // Collects the day of the month of every alarm the run set for the habit.
        val days = alarmsFor(habit("System_Custom", "iDidit", "count", 2, "0")).map {
            Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }.get(Calendar.DAY_OF_MONTH)
        }
        // The window's last day (the 11th once its time has passed on the 10th); once this
        // month's window is over, next month's 10th
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Passes when any alarm falls on the 10th, or on the 11th when today is the 10th.
        assertTrue("$days", days.any { it == 10 || today == 10 && it == 11 })
    }

    @Test
    fun theAlarmPostsTheHabitsNotificationWithItsActions() {
        val habit = habit("System_Custom", "iDidit", "count")
        val notification = fire(alarmsFor(habit).single())

        assertEquals("HabitMinder - My iDidit", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("+1", "Complete"), notification.actions.map { it.title.toString() })
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun bootAndTheAppTimerScheduleTheRemindersAgain() {
        val habit = habit("System_Custom", "iDidit", "count")
        val reminder = alarmsFor(habit).single()
        // Besides the reminder, exactly one app timer alarm is set; it repeats every eight hours.
        val timer = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == "com.ralvotia.habitminder.action.HMAlarm_Timer" }
        assertEquals(AlarmManager.INTERVAL_HOUR * 8, timer.interval)

        // Cancelling the reminder first means the poll below passes only if boot handling sets it
        // again. With refresh off, the boot broadcast is the only thing that can do so.
        app.getSystemService(AlarmManager::class.java).cancel(reminder.operation)
        deliver(Intent("android.intent.action.BOOT_COMPLETED").setPackage(app.packageName))
        assertEquals(reminder.triggerAtTime, alarmsFor(habit, refresh = false).single().triggerAtTime)
    }

    @Test
    fun notificationActionsLogTheHabitOrOpenItsSessionScreen() {
        val water = habit("System_Hydrate", "hydrate", "fl oz")
        val waterNotification = fire(alarmsFor(water).single())
        // Each action taps the same notification; the "8oz" action logs 8 for today.
        tap(waterNotification, "8oz")
        assertEquals(8f, loggedToday(water), 0f)
        tap(waterNotification, "Complete")
        // After the 8, "Complete" brings today's total to 10 and removes the notification.
        assertEquals(10f, loggedToday(water), 0f)
        assertTrue(notifications.allNotifications.isEmpty())

        val journal = habit("System_Custom", "iDidit", "count")
        tap(fire(alarmsFor(journal).single()), "+1")
        assertEquals(1f, loggedToday(journal), 0f)

        val meditate = habit("System_Meditate", "sessionTrack", "min")
        // The meditate habit's "Start" action opens its session screen with the habit passed in
        // "habitmodel".
        tap(fire(alarmsFor(meditate).single()), "Start")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(HabitMeditateDetailActivity::class.java.name, started.component!!.className)
        assertEquals(meditate.uniqueId, (started.getSerializableExtra("habitmodel") as HabitModel).uniqueId)

        // View opens the habit as a tap on its widget row does
        val walk = habit("System_Walk", "chart", "steps")
        tap(fire(alarmsFor(walk).single()), "View")
        val view = shadowOf(app).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, view.component!!.className)
        assertEquals("widgetitem" to walk.uniqueId, view.getStringExtra("action") to view.getStringExtra("uniqueid"))
    }

    @Test
    fun theNotificationPermissionAnswerIsStoredAsTheStatusTheScreenReads() {
        // A fresh install has no answer stored yet.
        assertEquals(ReminderPermissionStatus.NOT_DETERMINE.value, app.notificationPermissionStatus)
        val screen = Robolectric.buildActivity(NotificationPermisionActivity::class.java).setup().get()
        // Only POST_NOTIFICATIONS is requested.
        screen.checkNotificationPermission(screen, 0)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())

        // The result callback is called directly with request code 1000, and each answer replaces
        // the stored status: denied first, then granted.
        screen.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(ReminderPermissionStatus.DENIED.value, app.notificationPermissionStatus)
        screen.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(ReminderPermissionStatus.GRANTED.value, app.notificationPermissionStatus)
    }
}
