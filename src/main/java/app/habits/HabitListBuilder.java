/*
 * Builds the rows of a habit list for one date away from the calling thread. It loads that date's
 * habits and puts each one in one of three groups: skipped, completed or pending. It decides this
 * from the skipped-id list and the logs for that date. The rows come out as the pending rows, then
 * an optional skipped header with its rows, then an optional completed header with its rows.
 * loadHabitList starts a new thread that runs buildHabitList, so the listener receives the rows on
 * that worker thread, not on the caller's thread.
 */
package app.habits;

import android.graphics.Color;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.utils.HMApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import model.Habit2;
import model.HabitListRow;
import model.HabitLog2;

public final class HabitListBuilder {
  public interface HabitListListener {
    /**
     * habitsToday is true when the date has any habits at all, including habits that were skipped.
     */
    void onHabitsLoaded(ArrayList<HabitListRow> rows, boolean habitsToday);
  }

  public static final Companion2 Companion = new Companion2(null);

  public static final class Companion2 {
    private Companion2() {
    }

    public Companion2(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Returns at once; the listener is called later from the new thread, so UI work inside the
     * callback needs its own hand-off to the main thread.
     */
    public final void loadHabitList(final HMApplication application, final String selectedDate, final HabitListListener listener) {
      Thread thread;
      Intrinsics.checkNotNullParameter(application, "application");
      Intrinsics.checkNotNullParameter(selectedDate, "selectedDate");
      Intrinsics.checkNotNullParameter(listener, "listener");
      thread = new Thread(() -> buildHabitList(application, selectedDate, listener));
      thread.start();
    }
    private static final void buildHabitList(HMApplication application, String selectedDate, HabitListListener listener) {
      Intrinsics.checkNotNullParameter(application, "$application");
      Intrinsics.checkNotNullParameter(selectedDate, "$selectedDate");
      Intrinsics.checkNotNullParameter(listener, "$listener");
      ArrayList<HabitListRow> rows = new ArrayList<>();
      ArrayList<Habit2> skippedHabits = new ArrayList<>();
      ArrayList<Habit2> completedHabits = new ArrayList<>();
      ArrayList<Habit2> pendingHabits = new ArrayList<>();
      ArrayList<HabitLog2> completedLogs = new ArrayList<>();
      ArrayList<HabitLog2> pendingLogs = new ArrayList<>();
      // The three lookups run in sequence on this worker thread, and both log queries receive the
      // same habit list.
      ArrayList<Habit2> habitList = application.getDbManager().getHabitsForDate(application, selectedDate);
      ArrayList<String> skippedIds = HabitLogQuery.Companion.findSkippedHabitIds(application, selectedDate, habitList);
      HashMap<String, HabitLog2> logsById = HabitLogQuery.Companion.mapLogsForDate(application, selectedDate, habitList);
      boolean hasHabits = habitList.size() > 0;
      for (Habit2 habit : habitList) {
        String uniqueId = habit.getUniqueId();
        Intrinsics.checkNotNull(uniqueId);
        // A habit whose unique id is null makes checkNotNull throw, which ends this thread before
        // the listener is called.
        if (skippedIds.contains(uniqueId)) {
          skippedHabits.add(habit);
        } else {
          String lookupId = habit.getUniqueId();
          Intrinsics.checkNotNull(lookupId);
          // Each group keeps its habits and its logs in parallel lists, so index i of pendingLogs
          // or completedLogs belongs to habit i of the matching habit list.
          HabitLog2 habitLog = logsById.get(lookupId);
          if (habitLog != null) {
            Float dataValue = habitLog.getDataValue();
            Float goalValue = habitLog.getGoalValue();
            // A stored goal of 0 falls back to the habit's own goal. The fallback is scaled to
            // seconds for "min" and "hours", for example 30 min becomes 1800 and 2 hours becomes
            // 7200. Any other unit is left as it is. The unit comparison is case-sensitive.
            if (Intrinsics.areEqual(goalValue, 0.0f)) {
              Float habitGoal = habit.getHabitGoal();
              Intrinsics.checkNotNull(habitGoal);
              goalValue = habitGoal;
              if (StringsKt.equals(habit.getUnitType(), "min", false)) {
                goalValue = Float.valueOf(goalValue * ((float)60));
              } else if (StringsKt.equals(habit.getUnitType(), "hours", false)) {
                goalValue = Float.valueOf(goalValue * ((float)3600));
              }
            }
            Intrinsics.checkNotNull(dataValue);
            float floatValue = dataValue;
            Intrinsics.checkNotNull(goalValue);
            // A value equal to the goal already counts as completed; for example 1800 against a
            // goal of 1800 goes to the completed group.
            if (floatValue >= goalValue) {
              completedHabits.add(habit);
              if (StringsKt.equals(habit.getHabitId(), application.getResources().getString(R.string.str_habit_id_weight), false)) {
                String weightHabitId = habit.getUniqueId();
                Intrinsics.checkNotNull(weightHabitId);
                // For the weight habit, the row shows the latest log for this date when one is
                // found; otherwise it shows the log used for the goal check.
                HabitLog2 latestLog = HabitLogQuery.Companion.findLatestLog(weightHabitId, selectedDate);
                if (latestLog != null) {
                  completedLogs.add(latestLog);
                } else {
                  completedLogs.add(habitLog);
                }
              } else {
                completedLogs.add(habitLog);
              }
            } else {
              pendingHabits.add(habit);
              pendingLogs.add(habitLog);
            }
          } else {
            // A habit with no log for this date is pending, and a null entry keeps pendingLogs
            // aligned with pendingHabits.
            pendingHabits.add(habit);
            pendingLogs.add(null);
          }
        }
      }
      Iterator<Habit2> it = pendingHabits.iterator();
      // Pending habits
      int position = 0;
      while (it.hasNext()) {
        Habit2 next = it.next();
        int nextPosition = position + 1;
        HabitListRow pendingRow = new HabitListRow();
        pendingRow.setHabit(next);
        pendingRow.setLog(pendingLogs.get(position));
        pendingRow.setPosition(position);
        pendingRow.setColor(next.getHabitColor());
        // -1 is the int form of opaque white (0xFFFFFFFF).
        pendingRow.setBackgroundColor(-1);
        pendingRow.setViewType(1);
        rows.add(pendingRow);
        position = nextPosition;
      }

      if (skippedHabits.size() > 0) {
        HabitListRow skippedHeader = new HabitListRow();
        skippedHeader.setHabit(null);
        skippedHeader.setLog(null);
        // Header rows use position -1 and view type 0; habit rows use view type 1.
        skippedHeader.setPosition(-1);
        skippedHeader.setTitle(application.getResources().getString(R.string.str_status_skipped));
        skippedHeader.setColor("4DCD56");
        skippedHeader.setBackgroundColor(Color.parseColor("#B6F4B3"));
        skippedHeader.setViewType(0);
        rows.add(skippedHeader);
        // The header takes one position. With 3 pending habits, the header is counted at 3 and
        // every skipped row gets position 4.
        position++;
      }
      // Skipped habits gray, all at the same position
      for (Habit2 skippedHabit : skippedHabits) {
        HabitListRow skippedRow = new HabitListRow();
        skippedRow.setHabit(skippedHabit);
        skippedRow.setLog(null);
        skippedRow.setPosition(position);
        skippedRow.setColor("737880");
        skippedRow.setStatus(1);
        skippedRow.setBackgroundColor(Color.parseColor("#B5BAC3"));
        skippedRow.setViewType(1);
        rows.add(skippedRow);
      }
      if (completedHabits.size() > 0) {
        HabitListRow completedHeader = new HabitListRow();
        completedHeader.setHabit(null);
        completedHeader.setLog(null);
        completedHeader.setPosition(-1);
        completedHeader.setTitle(application.getResources().getString(R.string.str_status_completed));
        completedHeader.setColor("4DCD56");
        completedHeader.setBackgroundColor(Color.parseColor("#B6F4B3"));
        completedHeader.setViewType(0);
        rows.add(completedHeader);
      }
      // Completed habits green
      int completedIndex = 0;
      for (Habit2 completedHabit : completedHabits) {
        HabitListRow completedRow = new HabitListRow();
        completedRow.setHabit(completedHabit);
        completedRow.setLog(completedLogs.get(completedIndex));
        completedRow.setPosition(completedIndex);
        completedRow.setStatus(2);
        completedRow.setColor("4DCD56");
        completedRow.setBackgroundColor(Color.parseColor("#B6F4B3"));
        completedRow.setViewType(1);
        rows.add(completedRow);
        completedIndex++;
      }
      // Runs even when the date has no habits; in that case rows is empty and hasHabits is false.
      listener.onHabitsLoaded(rows, hasHabits);
    }
  }
}
