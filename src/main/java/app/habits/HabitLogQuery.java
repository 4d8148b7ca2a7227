package app.habits;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvotia.habitminder.utils.HMApplication;

import app.util.DateHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import model.Habit2;
import model.HabitLog2;

import java.util.ArrayList;
import java.util.HashMap;

public final class HabitLogQuery {
  public static final Companion2 Companion = new Companion2(null);

  public static final class Companion2 {
    private Companion2() {
    }

    public Companion2(DefaultConstructorMarker marker) {
      this();
    }

    public final HashMap<String, HabitLog2> mapLogsForDate(HMApplication application, String selectedDate, ArrayList<Habit2> habitList) {
      Intrinsics.checkNotNullParameter(application, "application");
      Intrinsics.checkNotNullParameter(selectedDate, "selectedDate");
      Intrinsics.checkNotNullParameter(habitList, "habitList");
      HashMap<String, HabitLog2> logsById = new HashMap<>();
      for (Habit2 habit : habitList) {
        String uniqueId = habit.getUniqueId();



        Intrinsics.checkNotNull(uniqueId);
        String query = ("Select sum(dataValue), avg(goalValue),habitUniqueId,dateString from HabitLog WHERE date") + "(" + "dateString" + ")" + " = date(?) AND " + "habitUniqueId" + " =? AND " + "isArchived" + " = 0 AND " + "skippedStatus" + " = 0 group by " + "habitUniqueId" + ", date" + "(" + "dateString" + ") " + "order by " + "timestamp";
        SQLiteDatabase database = application.getDbManager().getDatabase();

        Intrinsics.checkNotNull(database);
        Cursor cursor = database.rawQuery(query, new String[] {selectedDate, uniqueId});
        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToFirst();
          HabitLog2 habitLog = new HabitLog2();
          habitLog.setHabitUniqueId(cursor.getString(cursor.getColumnIndex("habitUniqueId")));
          habitLog.setDateString(cursor.getString(cursor.getColumnIndex("dateString")));
          habitLog.setDataValue(cursor.getFloat(0));
          habitLog.setGoalValue(cursor.getFloat(1));
          String habitUniqueId = habitLog.getHabitUniqueId();
          Intrinsics.checkNotNull(habitUniqueId);
          logsById.put(habitUniqueId, habitLog);
        }
        if (cursor != null) {
          cursor.close();
        }
      }
      return logsById;
    }

    public final HabitLog2 findLatestLog(String habitUniqueId, String selectedDate) {
      Intrinsics.checkNotNullParameter(habitUniqueId, "habitUniqueId");
      Intrinsics.checkNotNullParameter(selectedDate, "selectedDate");
      String endOfDay = DateHelper.Companion.endOfDay(selectedDate);
      String query = ("Select dataValue,goalValue,habitUniqueId,dateString from HabitLog WHERE datetime(timestamp) <= datetime(?) AND " + "habitUniqueId" + " =? AND " + "isArchived" + " = 0 AND " + "skippedStatus" + " = 0 ") + " order by " + "timestamp" + " desc limit 1";
      SQLiteDatabase database = HMApplication.Companion.getInstance().getDbManager().getDatabase();

      Intrinsics.checkNotNull(database);
      Cursor cursor = database.rawQuery(query, new String[] {endOfDay, habitUniqueId});
      if (cursor == null || cursor.getCount() <= 0) {
        if (cursor != null) {
          cursor.close();
        }
        return null;
      }
      cursor.moveToFirst();
      HabitLog2 habitLog = new HabitLog2();
      habitLog.setHabitUniqueId(cursor.getString(cursor.getColumnIndex("habitUniqueId")));
      habitLog.setDateString(cursor.getString(cursor.getColumnIndex("dateString")));
      habitLog.setDataValue(cursor.getFloat(0));
      habitLog.setGoalValue(cursor.getFloat(0));
      cursor.close();
      return habitLog;
    }

    public final ArrayList<String> findSkippedHabitIds(HMApplication application, String selectedDate, ArrayList<Habit2> habitList) {

      Intrinsics.checkNotNullParameter(application, "application");
      Intrinsics.checkNotNullParameter(selectedDate, "selectedDate");
      Intrinsics.checkNotNullParameter(habitList, "habitList");
      ArrayList<String> skippedIds = new ArrayList<>();
      for (Habit2 habit : habitList) {
        Integer dailySkip = habit.getFrequencyType();

        String query = "";
        String[] queryArgs = null;
        if (dailySkip != null && dailySkip.intValue() == 0) {
          String uniqueId = habit.getUniqueId();

          Intrinsics.checkNotNull(uniqueId);
          query = ("Select * from HabitLog WHERE date") + "(" + "dateString" + ")" + " = date(?) AND " + "habitUniqueId" + " =? AND " + "isArchived" + " = 0 AND " + "skippedStatus" + " = 1 ";
          queryArgs = new String[] {selectedDate, uniqueId};

        }
        Integer weeklySkip = habit.getFrequencyType();
        if (weeklySkip != null && weeklySkip.intValue() == 1) {
          DateHelper.Companion dateHelper = DateHelper.Companion;
          String weekStart = dateHelper.getStartOfWeek(application, selectedDate);
          String weekEnd = dateHelper.getEndOfWeek(application, selectedDate);
          String uniqueId = habit.getUniqueId();

          Intrinsics.checkNotNull(uniqueId);
          query = ("Select * from HabitLog WHERE date" + "(" + "timestamp" + ")" + " >= date(?) AND") + " date" + "(" + "timestamp" + ")" + " <= date(?) AND " + "habitUniqueId" + " =? AND " + "isArchived" + " = 0 AND " + "skippedStatus" + " = 1 ";
          queryArgs = new String[] {weekStart, weekEnd, uniqueId};

        }
        Integer monthlySkip = habit.getFrequencyType();
        if (monthlySkip != null && monthlySkip.intValue() == 2) {
          DateHelper.Companion dateHelper = DateHelper.Companion;
          String monthStart = dateHelper.startOfMonth(selectedDate);
          String monthEnd = dateHelper.endOfMonth(selectedDate);
          String uniqueId = habit.getUniqueId();
          Intrinsics.checkNotNull(uniqueId);
          query = ("Select * from HabitLog WHERE date") + "(" + "timestamp" + ")" + " >= date(?) AND" + " date" + "(" + "timestamp" + ")" + " <= date(?) AND " + "habitUniqueId" + " =? AND " + "isArchived" + " = 0 AND " + "skippedStatus" + " = 1 ";
          queryArgs = new String[] {monthStart, monthEnd, uniqueId};

        }
        SQLiteDatabase database = application.getDbManager().getDatabase();

        Intrinsics.checkNotNull(database);
        Cursor skippedQuery = database.rawQuery(query, queryArgs);
        if (skippedQuery != null && skippedQuery.getCount() > 0) {
          skippedQuery.moveToFirst();
          String skippedId = skippedQuery.getString(skippedQuery.getColumnIndex("habitUniqueId"));

          skippedIds.add(skippedId);
        }
        if (skippedQuery != null) {
          skippedQuery.close();
        }
      }
      return skippedIds;
    }
  }
}
