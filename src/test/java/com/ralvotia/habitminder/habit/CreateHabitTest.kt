/*
 * Robolectric tests that drive habit creation through the real activities: the template grid, the
 * new-habit and custom-habit screens and their picker screens. After each flow they check what the
 * database stores and which rows the home tab lists. Setup makes AsyncTask work run inline, and
 * the main looper is idled after each step, so every assertion sees finished work. Pickers go
 * through pick, which checks the started screen's class, builds it from the host's own intent,
 * lets the test act and hands the result back. Dialog helpers read the latest shown dialog, so
 * each must run right after the click that opens it.
 */
package com.ralvotia.habitminder.habit

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.FrequencyActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.activity.habit.CreateHabitActivity
import com.ralvotia.habitminder.activity.habit.CustomHabitActivity
import com.ralvotia.habitminder.activity.habit.NewHabitActivity
import com.ralvotia.habitminder.activity.selection.ChangeGoalUnitActivity
import com.ralvotia.habitminder.activity.selection.ChooseColorActivity
import com.ralvotia.habitminder.activity.selection.ChooseGoalActivity
import com.ralvotia.habitminder.activity.selection.ChooseIconActivity
import com.ralvotia.habitminder.activity.selection.ChooseSoundActivity
import com.ralvotia.habitminder.customui.view.DaysUICheckBox
import com.ralvotia.habitminder.fragment.homefragment.HomeFragment
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.WaterUtility
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import org.jetbrains.anko.doAsync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CreateHabitTest {

    /**
     * Read on each access rather than cached, so every test gets the application instance
     * Robolectric creates for it, cast to reach the database manager and preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    @Before
    fun loadTemplatesOnTheMainThread() {
        // Every AsyncTask body runs on the thread that submits it, so work such as loading
        // templates is done before the starting call returns; this has to be in place before any
        // activity is built.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * Runs the main-looper tasks due within the next second, delivering posted callbacks and short
     * delays without waiting in real time.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    /** The names of the rows on the home tab, once its background load has been delivered. */
    private fun homeRows(): List<String> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Blocks until an empty task on the doAsync executor has run, and only then idles the
        // looper so results posted back are delivered.
        Unit.doAsync { }.get()
        idle()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // Only visible children holding a progresshabit view count as habit rows, and each row's
        // tag gives its name; any other child is skipped.
        return (0 until home.llHabitContainer.childCount).map { home.llHabitContainer.getChildAt(it) }
            .filter { it.visibility == View.VISIBLE && it.findViewById<View>(R.id.progresshabit) != null }.map { it.tag.toString() }
    }

    /** Opens the picker that [open] starts from [host], lets [act] work in it, and hands its result back. */
    private fun <T : Activity> pick(host: Activity, open: () -> Unit, type: Class<T>, act: (T) -> Unit) {
        open()
        // The next screen the host started for a result; if the click started none, request is
        // null and the test fails at once.
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(type.name, request.intent.component!!.className)
        // The picker is built from the host's exact intent, so the extras the host passed reach it
        // as they would in the app.
        val picker = Robolectric.buildActivity(type, request.intent).setup().get()
        idle()
        act(picker)
        idle()
        // A picker that has not finished has returned no result, so the flow stops here instead of
        // feeding the host stale data.
        assertTrue(picker.isFinishing)
        // Passes the picker's result code and intent to the host's onActivityResult, matched to
        // the original request.
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Fills edValue in the latest dialog and clicks the given button; the save id differs between
     * dialogs (btnSave or btn_save), hence the parameter.
     */
    private fun enterInDialog(text: String, save: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edValue).setText(text)
        dialog.findViewById<View>(save).performClick()
    }

    /**
     * Checks the list item whose text equals item in the latest alert dialog, then confirms with
     * the positive button.
     */
    private fun chooseInList(item: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val items = (0 until dialog.listView.count).map { dialog.listView.getItemAtPosition(it).toString() }
        dialog.listView.setItemChecked(items.indexOf(item), true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun item(list: RecyclerView, position: Int): View {
        // RecyclerView only binds holders near the visible range, so without the scroll an
        // off-screen position would give null and the !! would throw.
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The template grid as MainActivity's add button opens it. */
    private fun openTemplates(): CreateHabitActivity {
        val intent = Intent(app, CreateHabitActivity::class.java).putExtra("from", "main")
        return Robolectric.buildActivity(CreateHabitActivity::class.java, intent).setup().get().also { idle() }
    }

    /** The new-habit screen for the template at [position] of the grid, as a tap there opens it. */
    private fun template(position: Int): NewHabitActivity {
        val create = openTemplates()
        item(create.findViewById(R.id.rv_habits), position).findViewById<View>(R.id.ll_habit).performClick()
        // The new-habit screen is built from the intent the tile click started, so the template
        // reaches it through the same extras.
        return Robolectric.buildActivity(NewHabitActivity::class.java, shadowOf(create).nextStartedActivity).setup().get()
    }

    private fun storedHabit(name: String): HabitModel =
        app.dbManager.getAllHabitsWithoutDate().single { it.habitName == name }

    @Test
    fun theAddButtonShowsTheTemplateGridAndATemplateOpensTheNewHabitScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting this tab starts CreateHabitActivity, which is then built from the intent that
        // selection started.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notifications
        val create = Robolectric.buildActivity(CreateHabitActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()

        val grid = create.findViewById<RecyclerView>(R.id.rv_habits)
        // Thirteen items in all, written as the sum of the grid's groups; position 0 is the custom
        // tile and position 2 the walk template.
        assertEquals(1 + 3 + 4 + 4 + 1, grid.adapter!!.itemCount)
        item(grid, 2).findViewById<View>(R.id.ll_habit).performClick()
        val next = shadowOf(create).nextStartedActivity
        assertEquals(NewHabitActivity::class.java.name, next.component!!.className)
        // The template travels as a Serializable under "habit", and its category travels under
        // "habitCategory".
        assertEquals("System_Walk", (next.getSerializableExtra("habit") as com.ralvotia.habitminder.model.jsonmodel.Habit).id)
        assertEquals("Body", next.getStringExtra("habitCategory"))
    }

    @Test
    fun aTemplatesColourStaysOnItsOwnScreen() {
        // Opening template 4 must leave no colour behind: a freshly opened grid still paints tile
        // 2 with the default cell_bg colour.
        template(4)
        val tile = item(openTemplates().findViewById(R.id.rv_habits), 2).background as GradientDrawable
        assertEquals(app.getColor(R.color.cell_bg), tile.color!!.defaultColor)
    }

    @Test
    fun aWeightTemplateIsSavedWithItsUnitGoalStartDateAndFirstWeightAndListedOnTheHomeTab() {
        // Template 4 is stored with habitId System_Weight and the name Weigh In.
        val screen = template(4)
        // The goal picker here is ChangeGoalUnitActivity; the unit is switched to lbs first, so
        // the goal dialog then shows "(lbs)" beside the value.
        pick(screen, { screen.findViewById<View>(R.id.llGoal).performClick() }, ChangeGoalUnitActivity::class.java) {
            it.findViewById<View>(R.id.ll_unit).performClick()
            chooseInList("lbs")
            it.findViewById<View>(R.id.ll_goal).performClick()
            assertEquals("(lbs)", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDefaultUnit).text.toString())
            enterInDialog("150", R.id.btnSave)
            it.findViewById<View>(R.id.create_goal_save).performClick()
        }
        // This dialog takes the current weight, 180, which becomes both currentWeight and the
        // first weight log.
        screen.findViewById<View>(R.id.ll_weigh_goal).performClick()
        enterInDialog("180", R.id.btnSave)
        screen.findViewById<View>(R.id.txt_date).performClick()
        // A start three days back makes the stored creationDate differ from today's date.
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) }
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // updateDate takes a zero-based month, which is what Calendar.MONTH already holds.
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH))
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        screen.findViewById<View>(R.id.btn_save).performClick()

        val habit = storedHabit("Weigh In")
        assertEquals("System_Weight", habit.habitId)
        assertEquals("lbs", habit.unitType)
        // The single goal of 150 lbs is written both as weightGoal and as habitGoal.
        assertEquals(150f, habit.weightGoal!!, 0f)
        assertEquals(150f, habit.habitGoal!!, 0f)
        assertEquals(180f, habit.currentWeight!!, 0f)
        assertEquals("6A1B9A", habit.habitColor)
        // Only the first ten characters, yyyy-MM-dd, are compared, because creationDate is a
        // longer timestamp string.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.time), habit.creationDate!!.substring(0, 10))
        // The first weight log is looked up under today's date, not under the chosen start date.
        val firstWeight = app.dbManager.getHabitLogListFromId(habit.uniqueId!!, DateConvertHelper.getCurrentDate())
        assertEquals(listOf(180f), firstWeight.map { it.dataValue })
        assertEquals(listOf("Weigh In"), homeRows())
    }

    @Test
    fun weightAndWaterTemplatesOfferTheirGoalInTheTemplateUnitAndStoreItInTheBaseUnit() {
        // Goals appear in the template's unit: 70 for template 4, 2000 for template 5, the water
        // template.
        assertEquals("70", template(4).findViewById<TextView>(R.id.tvGoal).text.toString())
        val water = template(5)
        assertEquals("2000", water.findViewById<TextView>(R.id.tvGoal).text.toString())
        water.findViewById<View>(R.id.btn_save).performClick()
        // Converting the stored goal back with usOZToWaterUnit to ml must give 2000, within 1.
        assertEquals(2000.0, WaterUtility.usOZToWaterUnit(storedHabit("Drink Water").habitGoal!!.toDouble(), "ml"), 1.0)
    }

    @Test
    fun aCustomHabitKeepsWhatItsPickersChoseAndIsListedOnTheHomeTab() {
        val create = openTemplates()
        // The custom tile's click target is ll_main, while template tiles use ll_habit.
        item(create.findViewById(R.id.rv_habits), 0).findViewById<View>(R.id.ll_main).performClick()
        val screen = Robolectric.buildActivity(CustomHabitActivity::class.java, shadowOf(create).nextStartedActivity).setup().get()

        screen.findViewById<View>(R.id.tv_habit_name).performClick()
        enterInDialog("Read", R.id.btn_save)
        pick(screen, { screen.findViewById<View>(R.id.rl_color).performClick() }, ChooseColorActivity::class.java) {
            // The colour at position 1 is stored as the hex string C62828.
            item(it.findViewById(R.id.rv_colors), 1).findViewById<View>(R.id.rlColorBG).performClick()
        }
        pick(screen, { screen.findViewById<View>(R.id.rl_icon).performClick() }, ChooseIconActivity::class.java) {
            // Searching "journal" puts that icon at position 0, which is then ticked.
            it.findViewById<EditText>(R.id.ed_search).setText("journal")
            item(it.findViewById(R.id.rv_icons), 0).findViewById<View>(R.id.HMTick).performClick()
        }
        pick(screen, { screen.findViewById<View>(R.id.rl_sound).performClick() }, ChooseSoundActivity::class.java) {
            // This picker hands back its choice on back press rather than on a save button; sound
            // 1 is stored as Pipe.
            item(it.findViewById(R.id.rv_sounds), 1).findViewById<View>(R.id.llHabit).performClick()
            it.onBackPressed()
        }
        pick(screen, { screen.findViewById<View>(R.id.ll_goal).performClick() }, ChooseGoalActivity::class.java) {
            it.findViewById<View>(R.id.ll_unit).performClick()
            chooseInList("min")
            it.findViewById<View>(R.id.ll_goal).performClick()
            enterInDialog("20", R.id.btnSave)
            it.findViewById<View>(R.id.create_goal_save).performClick()
        }
        // The handler is called directly with the view it expects, instead of through a click.
        pick(screen, { screen.onClickFrequency(screen.findViewById(R.id.tv_frequency_type)) }, FrequencyActivity::class.java) {
            // Toggling day7 leaves six days in the comma-separated frequency asserted below.
            it.findViewById<DaysUICheckBox>(R.id.day7).performClick()
            val reminders = it.findViewById<RecyclerView>(R.id.rvReminder)
            // The last reminder row opens a time picker, and the 21:15 set there must then appear
            // in reminderTimes.
            item(reminders, reminders.adapter!!.itemCount - 1).performClick()
            val timePicker = ShadowDialog.getLatestDialog() as android.app.TimePickerDialog
            timePicker.updateTime(21, 15)
            timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            it.findViewById<View>(R.id.create_frequency_save).performClick()
        }
        screen.findViewById<View>(R.id.btn_save).performClick()

        val habit = storedHabit("Read")
        assertEquals("System_Custom", habit.habitId)
        assertEquals("C62828", habit.habitColor)
        assertEquals("journal", habit.habitIcon)
        assertEquals("Pipe", habit.habitSound)
        assertEquals("min", habit.unitType)
        assertEquals(20f, habit.habitGoal!!, 0f)
        assertEquals(0, habit.frequencyType)
        assertEquals(6, habit.frequency!!.split(",").size)
        assertTrue(habit.reminderTimes!!.contains("21:15"))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // listed on the home tab when today is one of its days
        val today = DateConvertHelper.getDateSqlFormatDay(DateConvertHelper.getCurrentDate())!!.uppercase()
        assertEquals(if (habit.frequency!!.split(",").contains(today)) listOf("Read") else listOf(), homeRows())
    }

    @Test
    fun anEditKeepsTheHabitInItsPlaceADeleteRemovesItAndANewHabitGoesLast() {
        fun create(name: String) {
            // With newhabit 0 the custom screen opens straight away, skipping the grid; only a
            // name is set before saving.
            val intent = Intent(app, CustomHabitActivity::class.java).putExtra("newhabit", 0).putExtra("from", "main")
            val custom = Robolectric.buildActivity(CustomHabitActivity::class.java, intent).setup().get()
            custom.findViewById<View>(R.id.tv_habit_name).performClick()
            enterInDialog(name, R.id.btn_save)
            custom.findViewById<View>(R.id.btn_save).performClick()
        }
        create("Read")
        create("Run")
        val habit = storedHabit("Read")

        fun openSettings(): CustomHabitActivity {
            // newhabit 1 and the stored model put the screen into edit mode; the model is reloaded
            // on every call, so it carries earlier edits.
            val intent = Intent(app, CustomHabitActivity::class.java)
            intent.putExtra("newhabit", 1)
            intent.putExtra("habitmodel", app.dbManager.getHabitWithUniqueId(habit.uniqueId!!))
            return Robolectric.buildActivity(CustomHabitActivity::class.java, intent).setup().get()
        }

        val edit = openSettings()
        edit.findViewById<View>(R.id.tv_habit_name).performClick()
        enterInDialog("Read a book", R.id.btn_save)
        // In edit mode the goal row opens a value dialog in place, with no picker screen.
        edit.findViewById<View>(R.id.ll_goal).performClick()
        enterInDialog("3", R.id.btnSave)
        edit.findViewById<View>(R.id.btn_save).performClick()
        val edited = app.dbManager.getHabitWithUniqueId(habit.uniqueId!!)!!
        assertEquals("Read a book", edited.habitName)
        assertEquals(3f, edited.habitGoal!!, 0f)
        // The renamed habit keeps its first place ahead of Run.
        assertEquals(listOf("Read a book", "Run"), homeRows())

        // the frequency screen saved unchanged, edit after edit, keeps the stored reminder times
        repeat(2) {
            // Done twice, so that the second unchanged save starts from what the first one stored.
            val again = openSettings()
            pick(again, { again.onClickFrequency(again.findViewById(R.id.tv_frequency_type)) }, FrequencyActivity::class.java) {
                it.findViewById<View>(R.id.create_frequency_save).performClick()
            }
            again.findViewById<View>(R.id.btn_save).performClick()
            // After every save the stored string must match this default exactly, spacing
            // included.
            assertEquals("[  \"8:00 \" ] ", app.dbManager.getHabitWithUniqueId(habit.uniqueId!!)!!.reminderTimes)
        }

        val delete = openSettings()
        assertEquals(View.VISIBLE, delete.findViewById<View>(R.id.hmtv_remove).visibility)
        // Removing asks for confirmation; the positive button deletes the habit and finishes the
        // screen.
        delete.findViewById<View>(R.id.hmtv_remove).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(delete.isFinishing)
        assertEquals(listOf("Run"), homeRows())

        // a new habit takes the order after the largest stored one (Run's 1)
        create("Walk")
        // sortOrder is stored and compared as a string.
        assertEquals("2", storedHabit("Walk").sortOrder)
    }

    @Test
    fun onAFreeInstallAFourthHabitOpensThePremiumScreen() {
        for (name in listOf("One", "Two", "Three")) {
            // Three habits written straight to the database, bypassing the screens, so the next
            // one created would be the fourth.
            val habit = HabitModel()
            habit.habitName = name; habit.habitId = "System_Custom"; habit.archived = 0
            AddRecords.addHabitData(habit)
        }
        val create = openTemplates()
        val grid = create.findViewById<RecyclerView>(R.id.rv_habits)
        item(grid, 0).findViewById<View>(R.id.ll_main).performClick()
        // Both the custom tile and a template tile start the premium screen in place of their
        // editor.
        assertEquals(PremiumAPPActivity::class.java.name, shadowOf(create).nextStartedActivity.component!!.className)
        item(grid, 2).findViewById<View>(R.id.ll_habit).performClick()
        assertEquals(PremiumAPPActivity::class.java.name, shadowOf(create).nextStartedActivity.component!!.className)
        // Null here proves the two clicks started nothing else.
        assertNull(shadowOf(create).nextStartedActivity)
    }
}
