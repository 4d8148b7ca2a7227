/*
 * Robolectric tests of the app's Google Fit sync: the connect screen's per-type flags, the import
 * of Fit history on launch, and the export of steps logged in the app. Before each test a Google
 * account is saved as the default signed-in account. Test data goes into Fit through the history
 * client's insertData and is read back with readData. readData's result is read straight off the
 * returned Task, so that Task must already be complete. FitDataProvider does its work on a handler
 * of its own, which runFitWorker drains before the main looper so that results posted back to the
 * UI thread are applied.
 */
package com.ralvotia.habitminder.fit

import android.accounts.Account
import android.content.Intent
import android.os.Handler
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.GoogleFitActivity
import com.ralvotia.habitminder.activity.LaunchActivity
import com.ralvotia.habitminder.activity.history.HistoryAddActivity
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GoogleFitTest {

    /**
     * Re-read on each access, so each test gets the application Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    // The host's part: Google Play services keeps the account signed in with Fit access.
    @Before
    fun signIn() = Storage.getInstance(app).saveDefaultGoogleSignInAccount(
        GoogleSignInAccount.fromAccount(Account("user@example.com", "com.google")), GoogleSignInOptions.DEFAULT_SIGN_IN)

    /**
     * Created two days before today, so yesterday falls after the habit's creation date.
     */
    private fun walkHabit() = storeHabit("System_Walk", "Walk", 5000f, "steps", created = DateConvertHelper.addDay(DateConvertHelper.getCurrentDate(), -2))

    // Runs what FitDataProvider posted to its worker thread, then the Fit results it delivers on the main thread.
    private fun runFitWorker() {
        // Reads the private static field by reflection; get(null) works because the field is
        // static.
        val queue = FitDataProvider::class.java.getDeclaredField("sWorkerQueue").apply { isAccessible = true }.get(null) as Handler
        // The worker may have run its job already and quit; then there is nothing left to run there.
        runCatching { shadowOf(queue.looper).idle() }
        // Applies whatever the worker posted back to the main thread.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Reads step deltas in one-day buckets across the range and flattens every point's step count
     * into a single list.
     */
    private fun fitSteps(from: Long, to: Long) = Fitness.getHistoryClient(app, null)
        .readData(DataReadRequest.Builder().read(DataType.TYPE_STEP_COUNT_DELTA).bucketByTime(1, TimeUnit.DAYS)
            .setTimeRange(from, to, TimeUnit.MILLISECONDS).build())
        .result.buckets.flatMap { it.dataSets }.flatMap { it.dataPoints }.map { it.getValue(Field.FIELD_STEPS).asInt() }

    @Test
    fun connectingHydrationStoresOnlyItsFlag() {
        val screen = Robolectric.buildActivity(GoogleFitActivity::class.java,
            Intent(app, GoogleFitActivity::class.java).putExtra("action", "hydrate")).setup().get()
        // Tapping the hydration row sets only the hydrate flag and checks its switch, leaving the
        // walk flag off.
        screen.findViewById<android.view.View>(R.id.ll_hydrate).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(PrefrenceHelper.getGoogleFitHydrateSyncs(app))
        assertFalse(PrefrenceHelper.getGoogleFitWalkSyncs(app))
        assertTrue(screen.findViewById<SwitchCompat>(R.id.sw_hydrate).isChecked)
    }

    @Test
    fun stepsAndCaloriesInFitAreImportedOnLaunchAsHourlyLogs() {
        val walk = walkHabit()
        val burn = storeHabit("System_BurnedCalories", "Burn", 500f, "kcal", created = DateConvertHelper.addDay(DateConvertHelper.getCurrentDate(), -2))
        PrefrenceHelper.setGoogleFitWalkSyncs(app, true)
        PrefrenceHelper.setGoogleFitCaloriesSyncs(app, true)
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 10) }
        // Points ending yesterday at 09:10, 09:40, 14:05 and 20:30
        val ends = listOf(0, 30, 295, 680).map { yesterday.timeInMillis + it * 60_000L }
        for (field in listOf(Field.FIELD_STEPS, Field.FIELD_CALORIES)) {
            val type = if (field == Field.FIELD_STEPS) DataType.TYPE_STEP_COUNT_DELTA else DataType.TYPE_CALORIES_EXPENDED
            // A raw source for this app's package and type, used for both the data set and its
            // points.
            val source = DataSource.Builder().setAppPackageName(app).setDataType(type).setType(DataSource.TYPE_RAW).build()
            val dataSet = DataSet.create(source)
            for ((end, value) in ends.zip(listOf(200, 300, 1200, 640))) {
                // Each point spans the single second before its end time.
                val point = DataPoint.builder(source).setTimeInterval(end - 1000, end, TimeUnit.MILLISECONDS)
                // Steps take an int field and calories a float field, so the overloads differ.
                dataSet.add((if (field == Field.FIELD_STEPS) point.setField(field, value) else point.setField(field, value.toFloat())).build())
            }
            Fitness.getHistoryClient(app, null).insertData(dataSet)
        }

        // Launching the app starts the import, and the worker then carries it out.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        runFitWorker()

        // Each hour's total, stamped with the hour's end
        val day = SimpleDateFormat("yyyy-MM-dd").format(yesterday.time)
        for (habit in listOf(walk, burn)) {
            // The 09:10 and 09:40 points fall in the 9 o'clock hour, giving 200 + 300 = 500 at
            // 10:00:00; the others become 1200 at 15:00:00 and 640 at 21:00:00, the same for steps
            // and calories.
            assertEquals(listOf("$day 10:00:00" to 500f, "$day 15:00:00" to 1200f, "$day 21:00:00" to 640f),
                app.dbManager.getHabitLogHistory(habit.uniqueId!!, DateConvertHelper.getCurrentDate(), 0).map { it.datesString to it.dataValue }.sortedBy { it.first })
        }
    }

    @Test
    fun waterAndWeightInFitAreImportedOnceOverTwoLaunches() {
        val created = DateConvertHelper.addDay(DateConvertHelper.getCurrentDate(), -2)
        // Positional arguments: name, goal, unit and screen type.
        val water = storeHabit("System_Hydrate", "Water", 64f, "US oz", "hydrate", created = created)
        val weight = storeHabit("System_Weight", "Weigh In", 150f, "lbs", "weightchart", created = created)
        PrefrenceHelper.setGoogleFitHydrateSyncs(app, true)
        PrefrenceHelper.setGoogleFitWeightSyncs(app, true)
        // Yesterday at 09:10:00.500
        val at = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 10); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 500) }.timeInMillis
        for ((type, field) in listOf(DataType.TYPE_HYDRATION to Field.FIELD_VOLUME, DataType.TYPE_WEIGHT to Field.FIELD_WEIGHT)) {
            val source = DataSource.Builder().setAppPackageName(app).setDataType(type).setType(DataSource.TYPE_RAW).build()
            val dataSet = DataSet.create(source)
            // One point of 0.5 for each type, stamped at the same instant.
            dataSet.add(DataPoint.builder(source).setTimestamp(at, TimeUnit.MILLISECONDS).setField(field, 0.5f).build())
            Fitness.getHistoryClient(app, null).insertData(dataSet)
        }

        // The second launch must not import the same points again, which leaves exactly one row
        // for each habit.
        repeat(2) {
            Robolectric.buildActivity(LaunchActivity::class.java).setup()
            runFitWorker()
        }

        for (habit in listOf(water, weight))
            assertEquals(1, app.dbManager.getHabitLogHistory(habit.uniqueId!!, DateConvertHelper.getCurrentDate(), 0).size)
    }

    @Test
    fun stepsLoggedInTheAppAreWrittenToFit() {
        val habit = walkHabit()
        PrefrenceHelper.setGoogleFitWalkSyncs(app, true)
        val add = Robolectric.buildActivity(HistoryAddActivity::class.java,
            Intent(app, HistoryAddActivity::class.java).putExtra("habit", habit)).setup().get()
        // The goal row opens the value dialog; saving 1200 there and then saving the record
        // triggers the Fit write.
        add.findViewById<android.view.View>(R.id.ll_goal).performClick()
        val valueDialog = ShadowDialog.getLatestDialog()
        valueDialog.findViewById<EditText>(R.id.edValue).setText("1200")
        valueDialog.findViewById<TextView>(R.id.btnSave).performClick()
        add.findViewById<android.view.View>(R.id.linear_saveButton).performClick()
        runFitWorker()

        // Seconds and milliseconds are left as they are, so the range starts within the first
        // minute of today.
        val startOfToday = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }.timeInMillis
        // The range ends an hour after now so that a point stamped around now is included, and
        // exactly one 1200-step point is expected.
        assertEquals(listOf(1200), fitSteps(startOfToday, System.currentTimeMillis() + 3600_000))
    }
}
