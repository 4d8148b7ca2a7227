/*
 * Robolectric tests that open each habit detail screen the way a user does, by tapping the habit's
 * row in MainActivity's home list. They log values through the screen's buttons and value dialog,
 * then check three things: today's rows in the database, what the detail screen displays, and the
 * percentage the home row shows once the test returns to it. The helpers depend on order. homeRow
 * waits for the home list's background work and drains the main looper. openFromHome pauses
 * MainActivity before building the requested detail activity from the recorded intent. backHome
 * presses back and resumes MainActivity so its rows reload. Water is stored in US oz, so the
 * assertions convert through WaterUtility.
 */
package com.ralvotia.habitminder.detail

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.habit.HabitHydrateDetailActivity
import com.ralvotia.habitminder.activity.habit.HabitWalkDetailActivity
import com.ralvotia.habitminder.activity.habit.HabitWeighInDetailActivity
import com.ralvotia.habitminder.activity.habit.HabitYesNoDetailActivity
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.WaterUtility
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.jetbrains.anko.doAsync
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class DetailLoggingTest {

    /**
     * Re-read on each access, so each test gets the application Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    /**
     * Captured once per test instance; dayValues and the note lookup both query by this date
     * string.
     */
    private val today = DateConvertHelper.getCurrentDate()

    /**
     * The same number goes into both goal and weightGoal, so a screen that reads either field sees
     * one target.
     */
    private fun habit(id: String, screenType: String, unit: String, goal: Float) =
        storeHabit(id, goal = goal, unit = unit, screenType = screenType, icon = "water") { weightGoal = goal }

    /** The home row of the habit once the home tab's list task has run. */
    private fun homeRow(main: MainActivity, habit: HabitModel): View {
        // Waits on an empty doAsync task as a barrier behind the home list's background work, then
        // drains the main looper so the rows it posts are in the container.
        Unit.doAsync { }.get()
        ShadowLooper.idleMainLooper()
        // Rows are tagged with the habit name; if none matches, the null result fails the non-null
        // return type with a NullPointerException.
        return main.findViewById<LinearLayout>(R.id.ll_habit_container).findViewWithTag(habit.habitName)
    }

    private fun homePercent(main: MainActivity, habit: HabitModel) =
        homeRow(main, habit).findViewById<TextView>(R.id.tv_per).text.toString()

    /** Taps the habit's home row and starts the screen MainActivity asks for. */
    private fun <T : android.app.Activity> openFromHome(main: ActivityController<MainActivity>, habit: HabitModel, type: Class<T>): T {
        // The row's click makes MainActivity call startActivity; Robolectric only records the
        // intent, so the test builds the detail activity from it.
        homeRow(main.get(), habit).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Pausing MainActivity mirrors leaving it, so the later resume in backHome runs its
        // reload.
        main.pause()
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Back to the home tab, which reloads its rows on resume. */
    private fun backHome(main: ActivityController<MainActivity>, detail: android.app.Activity) {
        // Back finishes the detail screen before MainActivity resumes.
        detail.onBackPressed()
        main.resume()
    }

    /**
     * Fills whichever dialog is showing most recently, so the caller must already have opened the
     * value dialog.
     */
    private fun enterInDialog(value: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edValue).setText(value)
        dialog.findViewById<View>(R.id.btnSave).performClick()
    }

    /**
     * Today's logged values in database order; tests sort them when the order is not fixed.
     */
    private fun dayValues(habit: HabitModel) = app.dbManager.getHabitLogListFromId(habit.uniqueId!!, today).map { it.dataValue!! }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun hydratePresetCustomAmountAndUndoAreLoggedAndShown() {
        // Water goals and logs are stored in US oz, as the create screens store them
        val water = habit("System_Hydrate", "hydrate", "ml", WaterUtility.currentValueToUSOZDouble(2000.0, "ml").toFloat())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, water, HabitHydrateDetailActivity::class.java)

        // One tap on a preset and one on the custom entry, whose dialog then takes 700; the first
        // assertion shows the preset logs 500 ml.
        screen.findViewById<View>(R.id.tv_val3).performClick()
        screen.findViewById<View>(R.id.tv_val4).performClick()
        enterInDialog("700")
        // Stored oz values are converted back to ml and rounded, because the float round trip is
        // not exact; 500 + 700 = 1200 ml of 2000 gives 60%.
        assertEquals(listOf(500, 700), dayValues(water).map { WaterUtility.usOZToWaterUnit(it.toDouble(), "ml").roundToInt() }.sorted())
        assertEquals("1200" + WaterUtility.unitShortFormForWater("ml"), text(screen, R.id.tv_unit_val))
        assertEquals("60%", text(screen, R.id.tv_unit_per))

        // Undo removes one of the two rows, and the home row must then agree with the detail
        // screen's new percentage.
        screen.findViewById<View>(R.id.hmtv_undo).performClick()
        assertEquals(1, dayValues(water).size)
        backHome(main, screen)
        assertEquals(text(screen, R.id.tv_unit_per), homePercent(main.get(), water))
    }

    @Test
    fun aLitreHabitTakesATypedAmountInLitresAndPresetsInMillilitres() {
        // A 2 L goal stored in oz; typed amounts are read as litres.
        val water = habit("System_Hydrate", "hydrate", "L", WaterUtility.currentValueToUSOZDouble(2.0, "L").toFloat())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, water, HabitHydrateDetailActivity::class.java)

        screen.findViewById<View>(R.id.tv_val4).performClick()
        enterInDialog("2")
        // A typed 2 converts back to 2.0 L within 0.01, and 2 of 2 L shows 100%.
        assertEquals(2.0, WaterUtility.usOZToWaterUnit(dayValues(water).single().toDouble(), "L"), 0.01)
        assertEquals("2.0" + WaterUtility.unitShortFormForWater("L"), text(screen, R.id.tv_unit_val))
        assertEquals("100%", text(screen, R.id.tv_unit_per))
        // After the typed 2.0 L, this preset brings the total to 2.25 L, so the preset adds 0.25
        // L, a millilitre-sized amount.
        screen.findViewById<View>(R.id.tv_val1).performClick()
        assertEquals("2.25" + WaterUtility.unitShortFormForWater("L"), text(screen, R.id.tv_unit_val))
    }

    @Test
    fun caloriesAreLoggedIntoTheHourlyBarChart() {
        // The caloriechart screen type opens the walk detail screen, which charts the day by hour.
        val calories = habit("System_BurnedCalories", "caloriechart", "kcal", 500f)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, calories, HabitWalkDetailActivity::class.java)

        screen.findViewById<View>(R.id.tv_add).performClick()
        enterInDialog("300")
        assertEquals(listOf(300f), dayValues(calories))
        // The chart has one bar per hour of the day; the log lands in the current hour's bar, and
        // the sum of 300 shows no other bar has a value.
        val bars = screen.findViewById<BarChart>(R.id.chart).data.dataSets[0].values
        assertEquals(24, bars.size)
        assertEquals(300f, bars[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)].y, 0f)
        assertEquals(300f, bars.sumOf { it.y.toDouble() }.toFloat(), 0f)
        // 300 of 500 kcal is 60; the detail screen shows the number without a percent sign, while
        // the home row includes it.
        assertEquals("60", text(screen, R.id.tv_goal_percentage))
        backHome(main, screen)
        assertEquals("60%", homePercent(main.get(), calories))
    }

    @Test
    fun weighInsAreLoggedInLbsAndChartedAgainstTheGoal() {
        val weight = habit("System_Weight", "weightchart", "lbs", 180f)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, weight, HabitWeighInDetailActivity::class.java)

        screen.findViewById<View>(R.id.tv_add).performClick()
        // A lone "." is not a number, so no row is stored.
        enterInDialog(".")
        assertEquals(listOf<Float>(), dayValues(weight))
        screen.findViewById<View>(R.id.tv_add).performClick()
        enterInDialog("190")
        screen.findViewById<View>(R.id.tv_add).performClick()
        enterInDialog("185")
        // Each weigh-in is its own row, and the chart plots them in entry order, 190 then 185.
        assertEquals(listOf(185f, 190f), dayValues(weight).sorted())
        val chart = screen.findViewById<LineChart>(R.id.chart)
        assertEquals(listOf(190f, 185f), (chart.data.dataSets[0] as LineDataSet).values.map { it.y })
        // The screen shows the latest weigh-in.
        assertEquals("185", text(screen, R.id.tv_goal))
        backHome(main, screen)
        assertEquals("100%", homePercent(main.get(), weight))
    }

    @Test
    fun aKgWeighInChartDrawsTheGoalLineInKg() {
        // The goal is stored as the lbs equivalent of 70 kg; the chart's only limit line must read
        // 70 again, so it is drawn in the habit's kg.
        val weight = habit("System_Weight", "weightchart", "kg", WaterUtility.convertKGtoLBS(70f))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, weight, HabitWeighInDetailActivity::class.java)

        screen.findViewById<View>(R.id.tv_add).performClick()
        enterInDialog("72.5")
        assertEquals(70f, screen.findViewById<LineChart>(R.id.chart).axisLeft.limitLines.single().limit, 0.01f)
    }

    @Test
    fun yesNoCountsOneRowPerDayUpToDone() {
        // A yes/no habit whose daily goal is 3.
        val stretch = habit("Custom_Stretch", "iDidit", "count", 3f)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, stretch, HabitYesNoDetailActivity::class.java)

        // Two plus taps and one minus update a single row for the day to 1 instead of adding rows.
        screen.findViewById<View>(R.id.tv_plus).performClick()
        screen.findViewById<View>(R.id.tv_plus).performClick()
        screen.findViewById<View>(R.id.tv_minus).performClick()
        assertEquals(listOf(1f), dayValues(stretch))
        assertEquals("1/3", text(screen, R.id.tv_unit_val))
        // Done sets that same row to the goal, 3.
        screen.findViewById<View>(R.id.tv_done).performClick()
        assertEquals(listOf(3f), dayValues(stretch))
        assertEquals("3/3", text(screen, R.id.tv_unit_val))
        backHome(main, screen)
        assertEquals("100%", homePercent(main.get(), stretch))
    }

    @Test
    fun notesArePremiumOnlyInTheSheetAndAnExistingNoteIsEditedFromItsIcon() {
        // Only visibility and note text are checked here, so the goal is left unconverted.
        val water = habit("System_Hydrate", "hydrate", "ml", 2000f)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromHome(main, water, HabitHydrateDetailActivity::class.java)
        // With no note for today, the note icon on the screen is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_note).visibility)
        // The more sheet hides its note entry and habit settings in the non-premium state this
        // test runs in.
        screen.findViewById<View>(R.id.hmtv_more).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_note).visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.ll_habit_settings).visibility)
        sheet.dismiss()

        // A note for today is written straight to the database for this habit.
        val note = NoteModel()
        note.habitUniqueId = water.uniqueId
        note.noteText = "before"
        note.datesString = today
        AddRecords.addNoteRecords(app, note)
        // A fresh screen from the same intent reads the note during creation, so its icon becomes
        // tappable.
        val again = Robolectric.buildActivity(HabitHydrateDetailActivity::class.java, screen.intent).setup().get()
        again.findViewById<View>(R.id.tv_note).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The edit dialog opens pre-filled with the stored text, and saving overwrites that same
        // note for the day.
        assertEquals("before", dialog.findViewById<EditText>(R.id.ed_value).text.toString())
        dialog.findViewById<EditText>(R.id.ed_value).setText("after")
        dialog.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("after", FetchRecords.getExistNoteDetails(app, today, water.uniqueId!!)!!.noteText)
    }
}
