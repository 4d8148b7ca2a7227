/*
 * Drives each watch detail screen end to end under Robolectric. Each test stores one habit with
 * uniqueId habit-1 through the app's DbManager, launches NewMainActivity from the launcher intent,
 * taps the habit row and builds the detail activity from the intent that tap started. Sub-screens
 * such as the number picker and session confirm are built from the intent the shadow recorded, and
 * their result is handed back with receiveResult, since Robolectric only records started
 * activities. Assertions read today's logs for habit-1 and wait, through listedValue, for the list
 * row to show the new value.
 */
package com.ralvotia.habitminder;

import android.content.ContentValues;
import android.content.Intent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.ralvotia.habitminder.activity.HydrateDetailActivity;
import com.ralvotia.habitminder.activity.MeditateDetailActivity;
import com.ralvotia.habitminder.activity.NewMainActivity;
import com.ralvotia.habitminder.activity.NumberPickerActivity;
import com.ralvotia.habitminder.activity.SessionConfirmlActivity;
import com.ralvotia.habitminder.activity.WalkDetailActivity;
import com.ralvotia.habitminder.activity.WeightDetailActivity;
import com.ralvotia.habitminder.activity.YesNoDetailActivity;
import com.ralvotia.habitminder.utils.HMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

import app.util.DateHelper;
import model.HabitLog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each watch detail screen, opened by a tap in the list, stores its entry as a log that the list then shows. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * The application under test; its DbManager is where habits are seeded and logs are read back.
     */
    private final HMApplication app = (HMApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by each openFromList call to the main screen's list; habitRow and listedValue read it,
     * so they work only after openFromList.
     */
    private RecyclerView list;

    @Test
    public void hydrateLogsPickedAmount() {
        addHabit("System_Hydrate", "Drink Water", "water", 64f, "ml", "hydrate");
        // openFromList must come after addHabit, because the list it taps is built from the stored
        // habits.
        HydrateDetailActivity hydrate = Robolectric.buildActivity(HydrateDetailActivity.class, openFromList()).setup().get();

        hydrate.findViewById(R.id.tv_btn4).performClick();
        // The fourth button starts the picker for a result; the shadow records the intent instead
        // of running the activity.
        ShadowActivity.IntentForResult pick = shadowOf(hydrate).getNextStartedActivityForResult();
        NumberPickerActivity picker = Robolectric.buildActivity(NumberPickerActivity.class, pick.intent).setup().get();
        NumberPicker wheel = picker.findViewById(R.id.number_picker);
        // a turn of the crown moves the wheel on from 10 ml
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // A positive scroll axis on a rotary-encoder source is how a crown turn reaches the
        // picker; the test only checks that the value moved past 10 ml, not by how much.
        coords.setAxisValue(MotionEvent.AXIS_SCROLL, 3f);
        wheel.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{pointer}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_ROTARY_ENCODER, 0));
        // The wheel counts in steps of 10 ml, so a value of 3 means 30 ml.
        int millilitres = wheel.getValue() * 10;
        assertTrue(millilitres > 10);
        picker.findViewById(R.id.tv_btn1).performClick();
        // Hands the picker's result back to the hydrate screen as if the picker had finished,
        // which is what makes it write the log.
        shadowOf(hydrate).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // stored in US oz
        assertEquals(millilitres / 29.57353f, onlyLog().getDataValue(), 0.01f);
        // Waits until the row shows the logged amount with its ml suffix.
        assertEquals(millilitres + "ml", listedValue(millilitres + "ml"));
    }

    @Test
    public void hydrateMiddleButtonAndUnturnedPickerLogWhatTheyShow() {
        addHabit("System_Hydrate", "Drink Water", "water", 64f, "ml", "hydrate");
        HydrateDetailActivity hydrate = Robolectric.buildActivity(HydrateDetailActivity.class, openFromList()).setup().get();
        TextView middle = hydrate.findViewById(R.id.tv_btn2);
        // The middle button shows its preset, 350 ml, which is logged as 350 / 29.57353, about
        // 11.835 oz.
        assertEquals("350ml", middle.getText().toString());
        middle.performClick();
        assertEquals(350 / 29.57353f, onlyLog().getDataValue(), 0.01f);

        // OK on the picker as it opens, on its first value, 10 ml
        hydrate.findViewById(R.id.tv_btn4).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hydrate).getNextStartedActivityForResult();
        NumberPickerActivity picker = Robolectric.buildActivity(NumberPickerActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.tv_btn1).performClick();
        shadowOf(hydrate).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two logs now exist, 350 ml and 10 ml, in an order the test does not rely on, so the
        // smaller value is taken.
        List<HabitLog2> logs = app.getDbManager().getLogsForHabit("habit-1", DateHelper.Companion.getCurrentDate());
        assertEquals(10 / 29.57353f, Math.min(logs.get(0).getDataValue(), logs.get(1).getDataValue()), 0.01f);
    }

    @Test
    public void meditateSessionIsLoggedAfterConfirm() {
        addHabit("System_Meditate", "Meditate", "meditate", 10f, "min", "sessionTrack");
        MeditateDetailActivity meditate = Robolectric.buildActivity(MeditateDetailActivity.class, openFromList()).setup().get();

        meditate.findViewById(R.id.tv_btn1).performClick();
        // Moves the main looper's clock three minutes while the session runs, so the session lasts
        // 3 minutes when it is stopped.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        meditate.findViewById(R.id.tv_btn2).performClick();
        // Stopping asks for confirmation through another activity started for a result.
        ShadowActivity.IntentForResult ask = shadowOf(meditate).getNextStartedActivityForResult();
        SessionConfirmlActivity confirm = Robolectric.buildActivity(SessionConfirmlActivity.class, ask.intent).setup().get();
        confirm.findViewById(R.id.tv_btn1).performClick();
        shadowOf(meditate).receiveResult(ask.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());

        assertEquals(3f, onlyLog().getDataValue(), 0.001f);
        assertTrue(meditate.isFinishing());
        assertEquals("3min", listedValue("3min"));
    }

    @Test
    public void yesNoTapCompletesHabit() {
        addHabit("System_Journal", "Write a Journal", "journal", 1f, "count", "iDidit");
        YesNoDetailActivity yesNo = Robolectric.buildActivity(YesNoDetailActivity.class, openFromList()).setup().get();

        yesNo.findViewById(R.id.tv_btn2).performClick();
        // Runs the main-thread work the tap queued before the stored log and the shown value are
        // read.
        ShadowLooper.idleMainLooper();

        assertEquals(1f, onlyLog().getDataValue(), 0f);
        // The value reads as logged count over the goal of 1.
        assertEquals("1/1", ((TextView) yesNo.findViewById(R.id.tv_value)).getText().toString());
        assertEquals("1", listedValue("1"));
        // the goal is met: the row moves under the Completed header
        assertEquals("Completed", ((TextView) list.getChildAt(0).findViewById(R.id.tv_header)).getText().toString());
    }

    @Test
    public void weightIsStoredInPoundsAndListedInKilos() {
        addHabit("System_Weight", "Weigh In", "weight", 150f, "kg", "weightchart");
        WeightDetailActivity weight = Robolectric.buildActivity(WeightDetailActivity.class, openFromList()).setup().get();

        // Each tap on the second button adds 1 kg starting from 0, so three taps show 3kg before
        // the third button saves it.
        for (int i = 0; i < 3; i++) weight.findViewById(R.id.tv_btn2).performClick();
        assertEquals("3kg", ((TextView) weight.findViewById(R.id.tv_value)).getText().toString());
        weight.findViewById(R.id.tv_btn3).performClick();

        // Stored in pounds at 2.20462 lb per kg, so 3 kg is expected as 6.61386 lb.
        assertEquals(3 * 2.20462f, onlyLog().getDataValue(), 0.001f);
        assertTrue(weight.isFinishing());
        assertEquals("3kg", listedValue("3kg"));

        // a later entry steps on from the logged kilos
        weight = Robolectric.buildActivity(WeightDetailActivity.class, openFromList()).setup().get();
        assertEquals("3kg", ((TextView) weight.findViewById(R.id.tv_value)).getText().toString());
        weight.findViewById(R.id.tv_btn2).performClick();
        weight.findViewById(R.id.tv_btn3).performClick();
        List<HabitLog2> logs = app.getDbManager().getLogsForHabit("habit-1", DateHelper.Companion.getCurrentDate());
        assertEquals(2, logs.size());
        assertEquals(4 * 2.20462f, Math.max(logs.get(0).getDataValue(), logs.get(1).getDataValue()), 0.001f);
    }

    @Test
    public void walkChartsStepsByHour() {
        addHabit("System_Walk", "Walk", "walk", 10000f, "steps", "chart");
        // steps come from the phone, stored as the data-layer service stores them
        String at = DateHelper.Companion.getCurrentDate().substring(0, 10) + " 09:30:00";
        ContentValues log = new ContentValues();
        log.put("uniqueId", "log-1");
        log.put("habitUniqueId", "habit-1");
        log.put("habitId", "System_Walk");
        log.put("dataValue", 1200f);
        log.put("goalValue", 10000f);
        log.put("dateString", at);
        log.put("timestamp", at);
        log.put("unitType", "steps");
        log.put("isWearSyncs", 1);
        app.getDbManager().insertHabitLog(app, log);

        WalkDetailActivity walk = Robolectric.buildActivity(WalkDetailActivity.class, openFromList()).setup().get();

        BarChart chart = walk.findViewById(R.id.chart);
        List<BarEntry> bars = ((BarDataSet) chart.getData().getDataSets().get(0)).getValues();
        // One bar per hour of the day: the 1200 steps logged at 09:30 land in bar 9, and bar 10
        // stays empty.
        assertEquals(24, bars.size());
        assertEquals(1200f, bars.get(9).getY(), 0f);
        assertEquals(0f, bars.get(10).getY(), 0f);
        // The detail screen groups thousands, while the list row below shows the bare number.
        assertEquals("1,200", ((TextView) walk.findViewById(R.id.tv_value)).getText().toString());
        assertEquals("1200", listedValue("1200"));
    }

    /**
     * Every habit gets the uniqueId habit-1, which the log queries use; it repeats on all seven
     * days and was created long ago, so it is due today.
     */
    private void addHabit(String habitId, String name, String icon, float goal, String unit, String screenType) {
        ContentValues habit = new ContentValues();
        habit.put("uniqueId", "habit-1");
        habit.put("habitId", habitId);
        habit.put("habitName", name);
        habit.put("habitCategory", "Health");
        habit.put("habitIcon", icon);
        habit.put("habitColor", "2E7D32");
        habit.put("habitGoal", goal);
        habit.put("unitType", unit);
        habit.put("screenType", screenType);
        habit.put("frequencyType", 0);
        habit.put("frequency", "MON,TUE,WED,THU,FRI,SAT,SUN");
        habit.put("sortOrder", "1");
        habit.put("creationDate", "2020-01-01 00:00:00");
        app.getDbManager().insertHabit(app, habit);
    }

    /** Starts the watch app from its launcher, taps the habit's row and returns the intent the tap starts. */
    private Intent openFromList() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, launch).setup().get();
        list = main.findViewById(R.id.recyclerview);
        // Waits for the habit row to appear with any value, because the list is filled from a
        // background thread and a tap made sooner would find no row.
        listedValue(null);
        // Tapping the row's iv_seekbar view opens the detail screen; the started intent is only
        // recorded, and the caller builds the activity from it.
        habitRow().findViewById(R.id.iv_seekbar).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private HabitLog2 onlyLog() {
        List<HabitLog2> logs = app.getDbManager().getLogsForHabit("habit-1", DateHelper.Companion.getCurrentDate());
        // Fails unless exactly one log exists for habit-1 today.
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    /** The habit row's value once the list (built on a background thread) shows it, or expected, when given. */
    private String listedValue(String expected) {
        String shown = null;
        // Up to 100 rounds of running main-thread work and sleeping 50 ms, about 5 seconds in all;
        // the last value seen is returned, so a caller's assertEquals shows what the row held if
        // it never matched.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            View row = habitRow();
            shown = row == null ? null : ((TextView) row.findViewById(R.id.tv_data_value)).getText().toString();
            if (shown != null && (expected == null || expected.equals(shown))) break;
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return shown;
    }

    private View habitRow() {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The habit row is the first child holding a tv_data_value view, which header rows
            // lack; null comes back before the list is filled.
            if (list.getChildAt(i).findViewById(R.id.tv_data_value) != null) return list.getChildAt(i);
        }
        return null;
    }
}
