package app.habits;

import android.graphics.Color;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.utils.HMApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import model.Habit;
import model.HabitListRow;
import model.HabitLog;
import support.Checks;
import support.ConstructorMarker;
import text.StringHelpersKt;

public final class HabitListBuilder {
  public interface HabitListListener {
    void onHabitsLoaded(ArrayList<HabitListRow> rows, boolean habitsToday);
  }

  public static final Companion2 Companion = new Companion2(null);

  public static final class Companion2 {
    private Companion2() {
    }

    public Companion2(ConstructorMarker marker) {
      this();
    }

    public final void loadHabitList(final HMApplication application, final String selectedDate, final HabitListListener listener) {
      Thread thread;
      Checks.checkParameterNotNull(application, "application");
      Checks.checkParameterNotNull(selectedDate, "selectedDate");
      Checks.checkParameterNotNull(listener, "listener");
      thread = new Thread(() -> buildHabitList(application, selectedDate, listener));
      thread.start();
    }
    private static final void buildHabitList(HMApplication application, String selectedDate, HabitListListener listener) {
      Checks.checkParameterNotNull(application, "$application");
      Checks.checkParameterNotNull(selectedDate, "$selectedDate");
      Checks.checkParameterNotNull(listener, "$listener");
      ArrayList<HabitListRow> rows = new ArrayList<>();
      ArrayList<Habit> skippedHabits = new ArrayList<>();
      ArrayList<Habit> completedHabits = new ArrayList<>();
      ArrayList<Habit> pendingHabits = new ArrayList<>();
      ArrayList<HabitLog> completedLogs = new ArrayList<>();
      ArrayList<HabitLog> pendingLogs = new ArrayList<>();
      ArrayList<Habit> habitList = application.getDbManager().getHabits(application, selectedDate);
      ArrayList<String> skippedIds = HabitLogQuery.Companion.findSkippedHabitIds(application, selectedDate, habitList);
      HashMap<String, HabitLog> logsById = HabitLogQuery.Companion.mapLogsForDate(application, selectedDate, habitList);
      boolean hasHabits = habitList.size() > 0;
      for (Habit habit : habitList) {
        String uniqueId = habit.getUniqueId();
        Checks.checkNotNull(uniqueId);
        if (skippedIds.contains(uniqueId)) {
          skippedHabits.add(habit);
        } else {
          String lookupId = habit.getUniqueId();
          Checks.checkNotNull(lookupId);
          HabitLog habitLog = logsById.get(lookupId);
          if (habitLog != null) {
            Float dataValue = habitLog.getDataValue();
            Float goalValue = habitLog.getGoalValue();
            if (Checks.areEqual(goalValue, 0.0f)) {
              Float habitGoal = habit.getGoalValue();
              Checks.checkNotNull(habitGoal);
              goalValue = habitGoal;
              if (StringHelpersKt.matches(habit.getGoalUnit(), "min", false, 2, null)) {
                goalValue = Float.valueOf(goalValue * ((float)60));
              } else if (StringHelpersKt.matches(habit.getGoalUnit(), "hours", false, 2, null)) {
                goalValue = Float.valueOf(goalValue * ((float)3600));
              }
            }
            Checks.checkNotNull(dataValue);
            float floatValue = dataValue;
            Checks.checkNotNull(goalValue);
            if (floatValue >= goalValue) {
              completedHabits.add(habit);
              if (StringHelpersKt.matches(habit.getHabitId(), application.getResources().getString(R.string.str_habit_id_weight), false, 2, null)) {
                String weightHabitId = habit.getUniqueId();
                Checks.checkNotNull(weightHabitId);
                HabitLog latestLog = HabitLogQuery.Companion.findLatestLog(weightHabitId, selectedDate);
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
            pendingHabits.add(habit);
            pendingLogs.add(null);
          }
        }
      }
      Iterator<Habit> it = pendingHabits.iterator();
      // Pending habits
      int position = 0;
      while (it.hasNext()) {
        Habit next = it.next();
        int nextPosition = position + 1;
        HabitListRow pendingRow = new HabitListRow();
        pendingRow.setHabit(next);
        pendingRow.setLog(pendingLogs.get(position));
        pendingRow.setPosition(position);
        pendingRow.setColor(next.getColor());
        pendingRow.setBackgroundColor(-1);
        pendingRow.setViewType(1);
        rows.add(pendingRow);
        position = nextPosition;
      }

      if (skippedHabits.size() > 0) {
        HabitListRow skippedHeader = new HabitListRow();
        skippedHeader.setHabit(null);
        skippedHeader.setLog(null);
        skippedHeader.setPosition(-1);
        skippedHeader.setTitle(application.getResources().getString(R.string.str_status_skipped));
        skippedHeader.setColor("4DCD56");
        skippedHeader.setBackgroundColor(Color.parseColor("#B6F4B3"));
        skippedHeader.setViewType(0);
        rows.add(skippedHeader);
        position++;
      }
      // Skipped habits gray, all at the same position
      for (Habit skippedHabit : skippedHabits) {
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
      for (Habit completedHabit : completedHabits) {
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
      listener.onHabitsLoaded(rows, hasHabits);
    }
  }
}
