/*
 * Stores one daily habit through the app's DbManager, starts NewMainActivity from the launcher
 * intent the package manager resolves, and waits for the list, built on a background thread, to
 * reach the main thread before checking its single row and the hidden scrollview.
 */
package com.ralvotia.habitminder;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.habitminder.activity.NewMainActivity;
import com.ralvotia.habitminder.utils.HMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The watch app starts from its launcher intent and lists today's habits. */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Test
    public void launcherShowsTodaysHabits() throws Exception {
        HMApplication app = (HMApplication) RuntimeEnvironment.getApplication();
        ContentValues habit = new ContentValues();
        habit.put("uniqueId", "habit-1");
        habit.put("habitId", "System_Journal");
        habit.put("habitName", "Write a Journal");
        habit.put("habitCategory", "Mind");
        habit.put("habitIcon", "journal");
        habit.put("habitColor", "2E7D32");
        habit.put("habitGoal", 1f);
        habit.put("unitType", "count");
        habit.put("screenType", "iDidit");
        habit.put("frequencyType", 0);
        habit.put("frequency", "MON,TUE,WED,THU,FRI,SAT,SUN");
        habit.put("sortOrder", "1");
        habit.put("creationDate", "2020-01-01 00:00:00");
        app.getDbManager().insertHabit(app, habit);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry resolves to NewMainActivity, rather than
        // building the activity by name alone.
        assertEquals(NewMainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class, launch).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        // the list is built on a background thread and handed to the main thread
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more idle lays out the rows from the last posted update, so the first child exists
        // for the name check.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_habit_name);
        assertEquals("Write a Journal", name.getText().toString());
        // Once a habit is listed, the scrollview is expected to be GONE.
        assertTrue(controller.get().findViewById(R.id.scrollview).getVisibility() == View.GONE);
    }
}
