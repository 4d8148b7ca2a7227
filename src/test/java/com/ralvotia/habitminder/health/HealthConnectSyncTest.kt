/*
 * Robolectric tests of the Health Connect sync against an in-memory client that is installed empty
 * before each test and removed after it. Each test seeds a hydration habit, and sometimes a stored
 * token date or a record written under another package. It then starts a sync and pumps the main
 * looper until onSyncComplete reports whether anything changed. The tests check that provider
 * records become habit logs converted to US oz, that a failed read still lets the next sync run,
 * that an in-app log is written back with its id as clientRecordId, and that the main screen's
 * type sheet requests the hydration permissions.
 */
package com.ralvotia.habitminder.health

import android.content.pm.PackageManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.health.connect.client.InMemoryHealthConnectClient
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Volume
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import constants.ExerciseType
import healthconnect.HealthTypesSheet
import healthconnect.SyncCallback
import healthconnect.SyncStarter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HealthConnectSyncTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    // The provider (a stand-in, see stubs/robolectric) is installed empty on a fresh install, which
    // has stored no health token date, so its first load reads from now: an empty range.
    @Before
    fun setUp() {
        InMemoryHealthConnectClient.INSTANCE.install(true)
    }

    // The app last stored a health token a day ago, so the first load reads from then.
    private fun tokenStoredADayAgo() {
        // The date is now minus 86,400,000 ms (24 hours), formatted by convertHistoryAdded; commit
        // writes it at once so the sync can read it.
        app.sharedPref.edit().putString("lastUpdatedHealthTokenDate",
            DateConvertHelper.convertHistoryAdded(Date(System.currentTimeMillis() - 86_400_000))).commit()
    }

    // A sync that a screen started (the main screen does on start) runs to its end before the
    // provider goes, so the next test's sync isn't turned away as one already running.
    @After
    fun removeProvider() {
        // pending is a private static count of syncs in progress, read by reflection; getInt(null)
        // works because the field is static.
        val pending = SyncStarter::class.java.getDeclaredField("pending").apply { isAccessible = true }
        val deadline = System.currentTimeMillis() + 20_000
        // Waits at most 20 seconds of wall time and idles the looper so results posted from IO
        // threads get delivered; after the deadline the provider is removed anyway.
        while (pending.getInt(null) > 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        InMemoryHealthConnectClient.INSTANCE.install(false)
    }

    /**
     * A hydration habit, Hydrate, with 64 in US oz, created two days before today.
     */
    private fun waterHabit() = storeHabit(ExerciseType.hydrationHabitId, "Hydrate", 64f, "US oz", "hydrate", "water",
        DateConvertHelper.addDay(DateConvertHelper.getCurrentDate(), -2))

    // Another app writes half a litre of water an hour ago.
    private fun otherAppDrinks(): String {
        val time = Instant.now().minus(1, ChronoUnit.HOURS)
        // Half a litre over one minute, starting an hour ago; after a sync it is stored as about
        // 16.9 US oz, since 0.5 L is 16.907 oz.
        val record = HydrationRecord(time, ZoneOffset.UTC, time.plusSeconds(60), ZoneOffset.UTC, Volume.liters(0.5), Metadata.manualEntry())
        // put returns the record ids it assigned, and the single id is later used to find the
        // matching local log.
        return InMemoryHealthConnectClient.INSTANCE.put(listOf(record), "com.example.othertracker")[0]
    }

    // One SyncStarter run: its Health Connect calls run on Dispatchers.IO and report on the main
    // thread, so the main looper is idled until the callback hears that every type is done.
    private fun sync(): Boolean {
        // Stays null until onSyncComplete fires, which is how the loop below knows the sync has
        // ended.
        var result: Boolean? = null
        SyncStarter.start(null, object : SyncCallback {
            override fun onSyncStart() {}
            override fun onSyncStatus(positive: Boolean) {}
            override fun onSyncComplete(change: Boolean) { result = change }
        })
        val deadline = System.currentTimeMillis() + 20_000
        // The 5 ms sleep gives the IO threads time to run between idles; if 20 s pass with no
        // callback, result stays null and the !! fails the test.
        while (result == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        // One more idle delivers anything posted after the completion callback.
        ShadowLooper.idleMainLooper()
        return result!!
    }

    /**
     * The id goes in quoted and parenthesised, in the form of an SQL IN list of one.
     */
    private fun storedWater(recordId: String) = FetchRecords.getLocalRecords("('$recordId')", ExerciseType.hydrationHabitId)

    @Test
    fun firstLoadStoresProviderRecordsAsLogsOfTheMatchingHabit() {
        tokenStoredADayAgo()
        val habit = waterHabit()
        val recordId = otherAppDrinks()

        assertTrue(sync())
        val logs = storedWater(recordId)
        assertEquals(1, logs.size)
        assertEquals(habit.uniqueId, logs[0].habitUniqueId)
        assertEquals(16.9f, logs[0].dataValue!!, 0.1f)
        // A successful first load also marks the full sync as done.
        assertTrue(app.isHealthKitFullSync())
    }

    @Test
    fun aRecordAddedAfterTheFirstLoadComesInOnTheNextSync() {
        waterHabit()
        // With no token date stored, this first sync reads an empty range, so only the next sync
        // can bring in the record written afterwards.
        sync()
        val recordId = otherAppDrinks()

        assertTrue(sync())
        assertEquals(1, storedWater(recordId).size)
    }

    @Test
    fun aTypeWhoseReadFailsIsDoneSoTheNextSyncRuns() {
        tokenStoredADayAgo()
        waterHabit()
        // Every read now throws; the sync reports false but still has to finish, or the next one
        // would be turned away as already running.
        InMemoryHealthConnectClient.INSTANCE.failReads(IllegalStateException("Service not available"))
        assertFalse(sync())
        InMemoryHealthConnectClient.INSTANCE.failReads(null)
        val recordId = otherAppDrinks()

        assertTrue(sync())
        assertEquals(1, storedWater(recordId).size)
    }

    @Test
    fun anEntryLoggedInTheAppIsWrittenToHealthConnect() {
        val habit = waterHabit()
        sync()
        // Logs 8 US oz for today inside the app; the next sync writes it out as about 0.2366 L.
        AddRecords.addHabitLogRecords(app, habit, DateConvertHelper.getCurrentDate(), false, 8f, 64f, "", "", "hydrate")

        sync()
        // single: the provider holds exactly one record, written under the app's own package.
        val written = InMemoryHealthConnectClient.INSTANCE.records.single() as HydrationRecord
        assertEquals(app.packageName, written.metadata.dataOrigin.packageName)
        assertEquals(0.2366, written.volume.inLiters, 0.001)
        val log = storedWater(written.metadata.id).single()
        // The provider's record id finds the local log, whose uniqueId went out as clientRecordId.
        assertEquals(written.metadata.clientRecordId, log.uniqueId)
    }

    @Test
    fun typePickerListsTheHabitsHealthConnectSyncsAndAsksForTheirPermissions() {
        waterHabit()
        // With the sync preference on, starting the main screen shows the type sheet.
        app.sharedPref.edit().putBoolean(Utility.getSyncPreferenceKey(), true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val sheet = main.supportFragmentManager.fragments.single { it is HealthTypesSheet } as HealthTypesSheet
        val rows = sheet.requireView() as LinearLayout
        // The rows are the title, one row per syncable habit (here only Hydrate, as
        // resolveHabitName renders it), and then the connect button.
        val texts = (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf(main.getString(R.string.health_types_title),
            app.resolveHabitName(ExerciseType.hydrationHabitId, "Hydrate"), main.getString(R.string.health_types_connect)), texts)

        (rows.getChildAt(2) as Button).performClick()
        // Clicking the button at index 2 requests exactly the hydration permission set.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(app.healthConnectModel!!.hydrationPermission, request.requestedPermissions.toSet())
        // Granting all the permissions, as the system would, means the health dialog is no longer
        // needed and the sheet is removed.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper()

        assertFalse(app.isHealthDialogNeeded())
        assertFalse(sheet.isAdded)
    }
}
