/*
 * Drives the settings tab of MainActivity and the screens it opens: the sound switch, the
 * dark-mode dialog and theme screen, week start, habit order, CSV export, premium-gated rows, the
 * passcode switch, the support/rate/share intents, the hidden dashboard and the statistics
 * recalculation. `settings()` builds MainActivity, moves it to the settings page and keeps it in
 * `main`, so it must run before anything that uses `main`. `clickRow` taps a row and returns the
 * activity it started, which the test then builds itself. Static state that outlives a test,
 * AppCompat's screen set and LocalBroadcastManager, is cleared by reflection where a test depends
 * on it.
 */
package com.ralvotia.habitminder.settings

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralvotia.habitmind.DashBoardActivity
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.AdvancedActivity
import com.ralvotia.habitminder.activity.ChooseWeekStartActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.activity.ThemeActivity
import com.ralvotia.habitminder.activity.habit.HabitSettingActivity
import com.ralvotia.habitminder.adapter.HabitEditAdapter
import com.ralvotia.habitminder.fragment.homefragment.SettingsFragment
import com.ralvotia.habitminder.helper.AppStateManager
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import com.suke.widget.SwitchButton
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    /**
     * Only set by `settings()`; reading it before that throws.
     */
    private lateinit var main: MainActivity

    private fun settings(): SettingsFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 2 of the pager is the settings tab. Jumping there without scrolling and then idling
        // lets the fragment attach; the first SettingsFragment found is returned, and the call
        // throws if there is none.
        main.findViewById<ViewPager>(R.id.viewpager).setCurrentItem(2, false)
        ShadowLooper.idleMainLooper()
        return main.supportFragmentManager.fragments.first { it is SettingsFragment } as SettingsFragment
    }

    private fun SettingsFragment.row(id: Int): View = requireView().findViewById(id)

    private fun clickRow(fragment: SettingsFragment, id: Int): Intent {
        fragment.row(id).performClick()
        ShadowLooper.idleMainLooper()
        // The activity the tap asked for; the caller builds it from this intent when the screen
        // itself is under test.
        return shadowOf(app).nextStartedActivity
    }

    private fun habit(name: String) = storeHabit("Custom_$name", name)

    /**
     * Logs the value for today; both logs in a test fall on the same date.
     */
    private fun log(habit: HabitModel, value: Float) =
        AddRecords.addHabitLogRecords(app, habit, DateConvertHelper.getCurrentDate(), false, value, 10f, "", "", "chart")

    // AppCompat keeps the screens it themes in a static set that outlives a test, and a night mode
    // change recreates them all: drop the screens of other tests, whose sandbox is gone.
    private fun forgetEarlierScreens() {
        // The field is static, hence the null receiver below.
        val delegates = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        delegates.isAccessible = true
        (delegates.get(null) as MutableCollection<*>).clear()
    }

    @Test
    fun soundSwitchIsStoredAndSilencesTheFeedbackSound() {
        val switch = settings().row(R.id.ll_hb_sound).findViewById<SwitchButton>(R.id.sw_button)
        assertTrue(switch.isChecked)
        switch.toggle()
        // The switch's change is handled after a delay, so the main looper is advanced by one
        // second before the stored value is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(PrefrenceHelper.getSoundOnOff(app))

        ShadowToneGenerator.reset()
        // With sound off, a goal-reached event plays no tone; after turning it back on, the same
        // event plays exactly one.
        app.syncManager!!.notifyChange(app, AppStateManager.EVENT_GOAL_REACHED, main)
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
        PrefrenceHelper.setSoundOnOff(app, true)
        app.syncManager!!.notifyChange(app, AppStateManager.EVENT_GOAL_REACHED, main)
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun darkModeChosenInTheDialogIsStoredAppliedAndReadBackByTheThemeScreen() {
        // The night-mode change below recreates every screen in AppCompat's set, so screens from
        // earlier tests are dropped first.
        forgetEarlierScreens()
        val fragment = settings()
        fragment.row(R.id.ll_hb_darkMode).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Dialog item 1 is stored as "1", turns night mode on and restarts MainActivity.
        shadowOf(dialog).clickOnItem(1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("1", PrefrenceHelper.getDarkMode(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val theme = Robolectric.buildActivity(ThemeActivity::class.java).setup().get()
        assertTrue(theme.findViewById<AppCompatRadioButton>(R.id.rdbDark).isChecked)
        // The theme screen shows the stored choice; picking auto stores "2" and follows the system
        // setting.
        theme.findViewById<AppCompatRadioButton>(R.id.rdbAuto).performClick()
        assertEquals("2", PrefrenceHelper.getDarkMode(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        forgetEarlierScreens()
        // Puts the set and night mode back so later tests start in day mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    @Test
    fun weekStartChosenOnItsScreenIsStoredShownAndStartsTheWeek() {
        val fragment = settings()
        val open = clickRow(fragment, R.id.ll_hb_weekend)
        val screen = Robolectric.buildActivity(ChooseWeekStartActivity::class.java, open).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_sounds)
        // Row 1 of the list is stored as 2, which the settings row later shows as "Monday".
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.llHabit).performClick()
        assertEquals(2, PrefrenceHelper.getFirstDayofWeek(app))
        // A screen closed before it first shows (back during start-up) closes without a crash.
        Robolectric.buildActivity(ChooseWeekStartActivity::class.java, open).create().destroy()

        screen.onBackPressed()
        // Returns RESULT_OK for the week-start request so the fragment refreshes the row's value.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, Intent())
        assertEquals("Monday", fragment.row(R.id.ll_hb_weekend).findViewById<AppCompatTextView>(R.id.tv_value).text.toString())
        // The statistics' week of a Wednesday and of a Sunday begin on the Monday before.
        assertEquals("2024-03-04 10:00:00", DateConvertHelper.dailyTrendWeekStartDate(app, "2024-03-06 10:00:00", 0))
        // The time of day in the input is kept in the result; only the date moves back.
        assertEquals("2024-03-04 10:00:00", DateConvertHelper.dailyTrendWeekStartDate(app, "2024-03-10 10:00:00", 0))
        // A weekly habit's week of that Wednesday counts its logs up to the Sunday.
        assertEquals("2024-03-10 23:59:59", DateConvertHelper.endOfWeekDate(app, "2024-03-06 10:00:00"))
    }

    @Test
    fun habitOrderSetOnTheManageScreenIsTheHomeTabOrder() {
        val a = habit("Alpha"); val b = habit("Bravo"); val c = habit("Charlie")
        val open = clickRow(settings(), R.id.ll_hb_setting)
        val screen = Robolectric.buildActivity(HabitSettingActivity::class.java, open).setup().get()
        val adapter = screen.findViewById<RecyclerView>(R.id.recyclerview).adapter as HabitEditAdapter
        // The manage screen lists habits in the order they were stored.
        assertEquals(listOf(a.uniqueId, b.uniqueId, c.uniqueId), adapter.items.map { it.uniqueId })

        // Moving the row at position 2 to position 0 stores the new order, which the home tab's
        // query then returns.
        adapter.onRowMoved(2, 0)
        val home = app.dbManager.getAllHabits(app, DateConvertHelper.getCurrentDate())
        assertEquals(listOf(c.uniqueId, a.uniqueId, b.uniqueId), home.map { it.uniqueId })

        screen.onTabClick(screen.getString(R.string.str_byName), AppCompatTextView(screen))
        // Ordering by name overrides the manual order, bringing back alphabetical A, B, C.
        assertTrue(PrefrenceHelper.getHabitOrderByName(app))
        assertEquals(listOf(a.uniqueId, b.uniqueId, c.uniqueId), app.dbManager.getAllHabits(app, DateConvertHelper.getCurrentDate()).map { it.uniqueId })
    }

    @Test
    fun exportWritesOneCsvLinePerLogAndOffersItToShare() {
        val walk = habit("Walk")
        log(walk, 3f); log(walk, 4f)
        val fragment = settings()
        // Granted beforehand, so the export writes without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment.row(R.id.ll_hb_export).performClick()
        // Waits for the export on Anko's background thread, then lets its main-thread step start
        // the share chooser.
        Unit.doAsync { }.get()
        ShadowLooper.idleMainLooper()

        val lines = File(Environment.getExternalStorageDirectory(), "CSV/habitminder-logs.csv").readLines()
        val date = DateConvertHelper.getDateMMDDYYYYFormat(DateConvertHelper.getCurrentDate())
        // One header line plus one line per log. Each log line starts with the quoted name, value
        // and MM/DD/YYYY date.
        assertEquals(3, lines.size)
        assertTrue(lines[1], lines[1].startsWith("\"Walk\",\"3\",\"$date\""))
        assertTrue(lines[2], lines[2].startsWith("\"Walk\",\"4\",\"$date\""))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
    }

    @Test
    fun lockAndSyncRowsAreHiddenOnAFreeInstallAndThePurchaseRowOpensPremium() {
        val fragment = settings()
        // Without the purchase flag, the lock and sync rows are hidden.
        assertEquals(View.GONE, fragment.row(R.id.ll_hb_pinlock).visibility)
        assertEquals(View.GONE, fragment.row(R.id.ll_hb_gsyncs).visibility)
        assertEquals(PremiumAPPActivity::class.java.name, clickRow(fragment, R.id.ll_hb_purchase).component!!.className)
    }

    @Test
    fun passcodeLockWithoutAScreenLockStaysOffAndSaysWhy() {
        // Written with commit so the flag is on disk before the fragment is created.
        app.sharedPref.edit().putBoolean("is_app_purchased", true).commit() // paid, in test code only
        settings().row(R.id.ll_hb_pinlock).findViewById<SwitchButton>(R.id.sw_button).toggle()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The switch turns itself back off, and a toast gives the reason.
        assertFalse(PrefrenceHelper.getPinLockOnOff(app))
        assertEquals("Set a screen lock on this device to use the passcode lock.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun supportRateAndShareRowsBuildTheirIntents() {
        val fragment = settings()
        val mail = clickRow(fragment, R.id.ll_hb_csupport)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The support mail's body includes the test build's version name and code; the settings
        // footer shows the same pair.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version: 1.0\n App Build Version: 1\n Status: N"))
        assertEquals("Version 1.0 (1)", fragment.requireView().findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("http://play.google.com/store/apps/details?id=" + app.packageName, clickRow(fragment, R.id.ll_hb_rate).dataString)
        val share = clickRow(fragment, R.id.ll_hb_share)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + app.packageName))
    }

    @Test
    fun fiveLogoTapsRevealTheDashboardWhichCountsTheDatabase() {
        val walk = habit("Walk"); habit("Read")
        log(walk, 1f); log(walk, 2f); log(walk, 3f)
        // Marks only the log with value 2 as synced: 2 habits, none synced; 3 logs, 1 synced and 2
        // not, as the dashboard counts below.
        app.dbManager.getDB().execSQL("UPDATE HabitLog SET isCloudKitSync = 1 WHERE dataValue = ?", arrayOf(2f))
        val fragment = settings()
        assertEquals(View.GONE, fragment.row(R.id.ll_hb_dashborad).visibility)
        // Five logo taps show the dashboard row and store that it is visible.
        repeat(5) { fragment.row(R.id.linear_logo).performClick() }
        assertEquals(View.VISIBLE, fragment.row(R.id.ll_hb_dashborad).visibility)
        assertTrue(PrefrenceHelper.getIsDashBoardVisible(app))

        val dash = Robolectric.buildActivity(DashBoardActivity::class.java, clickRow(fragment, R.id.ll_hb_dashborad)).setup().get()
        fun count(id: Int) = dash.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("2", "0", "2", "3", "1", "2"), listOf(
            count(R.id.txt_habbit_total_count), count(R.id.txt_habbit_sync_count), count(R.id.txt_habbit_not_sync_count),
            count(R.id.txt_log_habbit_total_count), count(R.id.txt_habbitlog_sync_count), count(R.id.txt_habbitlog_not_sync_count)))
    }

    @Test
    fun recalculateStatisticsRebuildsThemAndConfirms() {
        // LocalBroadcastManager is a process-wide singleton: screens of earlier tests in this JVM
        // would still hear the "refersh_stats" broadcast and refill the shared statistics.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val walk = habit("Walk")
        log(walk, 4f)
        val screen = Robolectric.buildActivity(AdvancedActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.linear_recalculate).performClick()
        var dialog: android.app.Dialog? = null
        // The recalculation runs on its own worker thread; wait for its answer on the main thread.
        for (i in 0 until 500) {
            ShadowLooper.idleMainLooper()
            dialog = ShadowDialog.getLatestDialog()
            if (dialog != null) break
            Thread.sleep(10)
        }
        assertEquals("All stats have been recalculated successfully",
            dialog!!.findViewById<TextView>(android.R.id.message).text.toString())
        // After recalculation, the shared statistics list holds an "all" entry followed by the
        // walk habit.
        assertEquals(listOf("all", walk.habitId), StatsHelperLogic.arrayHabit.map { it.habitId })
    }
}
