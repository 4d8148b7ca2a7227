/*
 * Stores habits and their logs in an Android SQLite database and decides which habits are due on a
 * given day. Writes come through the insert and update methods and through recordHabitLog, which
 * either adds a log row or rewrites the day's only log for single-log habits. getHabitsForDate
 * reads the active habits and filters them by frequency type, using private helpers that sum
 * logged values per day over a day, week or month. Log rows carry an isWearSyncs flag:
 * getLogsForDate returns rows where it is 0, markWearSynced sets the listed rows to 1, and the
 * update in recordHabitLog resets it to 0. Some methods reach the database through
 * application.getDbManager() and others through this helper's own getWritableDatabase(); both
 * paths lead to a HabitDatabase, which always names its file HabitMaster.
 */
package habit.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ralvotia.habitminder.utils.HMApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

import model.HabitLog2;
import model.Habit2;

import app.util.AppPreferences;
import app.util.DateHelper;

/**
 * SQLiteOpenHelper subclass. The framework calls onCreate the first time the file is opened, and
 * calls onUpgrade when the version passed to the constructor is higher than the stored one.
 */
public final class HabitDatabase extends SQLiteOpenHelper {

    /**
     * Single shared instance of the Companion holder, reachable as HabitDatabase.Companion.
     */
    public static final Companion Companion = new Companion();

    /**
     * Has no fields or methods, and its private constructor allows only the instance above.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Names the file HabitMaster at schema version 1 with the default cursor factory; the file is
     * only opened at the first getWritableDatabase call.
     */
    public HabitDatabase(Context context) {
        super(context, "HabitMaster", null, 1);
    }

    /**
     * Runs once, when the HabitMaster file does not exist yet, inside the transaction
     * SQLiteOpenHelper opens for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table has a primary key or a unique constraint, so uniqueId is unique only if
        // callers keep it so, and the lookups below take the first match. DATETIME columns default
        // to CURRENT_TIMESTAMP, which SQLite writes as UTC text in the form YYYY-MM-DD HH:MM:SS,
        // the form that the date() and datetime() comparisons below read.
        db.execSQL("CREATE TABLE Habit (allReminderTimes TEXT, creationDate  DATETIME DEFAULT CURRENT_TIMESTAMP, currentWeight REAL, dayTime INTEGER, deleteDate  DATETIME DEFAULT NULL, frequency TEXT,frequencyType INTEGER, habitCategory TEXT, habitColor TEXT, habitGoal REAL, habitIcon TEXT, habitId Text, habitName TEXT, isArchived INTEGER DEFAULT 0,isCloudKitSync INTEGER DEFAULT 0, isCloudKitUpdate INTEGER DEFAULT 0,isHidden INTEGER DEFAULT 0, lastUpdatedDate  DATETIME DEFAULT CURRENT_TIMESTAMP, reminderTimes TEXT, screenType TEXT, sortOrder TEXT, sound TEXT, uniqueId TEXT, unitType TEXT, weightGoal REAL)");
        // A log refers to its habit through habitUniqueId, which matches Habit.uniqueId. Each log
        // has two dates, dateString and timestamp. Some queries filter on one and some on the
        // other, and recordHabitLog writes the same value into both. isWearSyncs defaults to 0,
        // meaning markWearSynced has not flagged the row yet.
        db.execSQL("CREATE TABLE HabitLog (category TEXT, client TEXT, dataValue REAL, dateString  DATETIME DEFAULT CURRENT_TIMESTAMP, endTime TEXT, goalValue REAL,habitId TEXT, habitName TEXT, habitUniqueId TEXT, healthDataType INTEGER, healthKitSync INTEGER DEFAULT 0, healthKitUUId Text, isArchived INTEGER DEFAULT 0,isCloudKitSync INTEGER DEFAULT 0, isCloudKitUpdate INTEGER DEFAULT 0,isHealthKit INTEGER DEFAULT 0, isSummary INTEGER DEFAULT 0, lastUpdateDate  DATETIME DEFAULT CURRENT_TIMESTAMP, skippedStatus INTEGER DEFAULT 0, source TEXT, startTime TEXT, timestamp  DATETIME DEFAULT CURRENT_TIMESTAMP, uniqueId TEXT, unitType TEXT, weeklyTimes INTEGER DEFAULT 0,isWearSyncs INTEGER DEFAULT 0)");
    }

    /**
     * True when the habit has any log whose timestamp falls on the same day as date. Archived and
     * skipped logs count too, because neither flag is filtered. date() drops the time part, so a
     * timestamp that has a time of day still matches a plain day string.
     */
    private final boolean hasLogOn(String habitUniqueId, String date) {
        Cursor rawQuery = getWritableDatabase().rawQuery("SELECT * FROM HabitLog  WHERE  date(timestamp) = date(?) AND  habitUniqueId = ?", new String[]{date, habitUniqueId});
        if (rawQuery == null) {
            return false;
        }
        boolean found = rawQuery.getCount() > 0;
        rawQuery.close();
        return found;
    }

    /**
     * Loads the first Habit row with the given uniqueId into a new Habit2, or returns null when
     * there is none. The Range lint check is suppressed because getColumnIndex can return -1 in
     * general; each name read here is a column created in onCreate.
     */
    @SuppressLint({"Range"})
    private final Habit2 getHabit(String uniqueId) {
        Cursor rawQuery = getWritableDatabase().rawQuery("SELECT * FROM Habit  WHERE uniqueId = ? limit 1", new String[]{uniqueId});
        Habit2 result = null;
        if (rawQuery != null && rawQuery.getCount() > 0) {
            // A new cursor sits before its first row, so moveToFirst is needed before any column
            // is read.
            rawQuery.moveToFirst();
            Habit2 habit = new Habit2();
            habit.setAllReminderTimes(rawQuery.getString(rawQuery.getColumnIndex("allReminderTimes")));
            habit.setCreationDate(rawQuery.getString(rawQuery.getColumnIndex("creationDate")));
            habit.setCurrentWeight(rawQuery.getFloat(rawQuery.getColumnIndex("currentWeight")));
            habit.setDayTime(rawQuery.getInt(rawQuery.getColumnIndex("dayTime")));
            habit.setDeleteDate(rawQuery.getString(rawQuery.getColumnIndex("deleteDate")));
            habit.setFrequency(rawQuery.getString(rawQuery.getColumnIndex("frequency")));
            habit.setFrequencyType(rawQuery.getInt(rawQuery.getColumnIndex("frequencyType")));
            habit.setHabitCategory(rawQuery.getString(rawQuery.getColumnIndex("habitCategory")));
            habit.setHabitColor(rawQuery.getString(rawQuery.getColumnIndex("habitColor")));
            habit.setHabitGoal(rawQuery.getFloat(rawQuery.getColumnIndex("habitGoal")));
            habit.setHabitIcon(rawQuery.getString(rawQuery.getColumnIndex("habitIcon")));
            habit.setHabitId(rawQuery.getString(rawQuery.getColumnIndex("habitId")));
            habit.setHabitName(rawQuery.getString(rawQuery.getColumnIndex("habitName")));
            habit.setArchived(rawQuery.getInt(rawQuery.getColumnIndex("isArchived")));
            habit.setCloudKitSync(rawQuery.getInt(rawQuery.getColumnIndex("isCloudKitSync")));
            habit.setCloudKitUpdate(rawQuery.getInt(rawQuery.getColumnIndex("isCloudKitUpdate")));
            habit.setHidden(rawQuery.getInt(rawQuery.getColumnIndex("isHidden")));
            habit.setLastUpdatedDate(rawQuery.getString(rawQuery.getColumnIndex("lastUpdatedDate")));
            habit.setReminderTimes(rawQuery.getString(rawQuery.getColumnIndex("reminderTimes")));
            habit.setScreenType(rawQuery.getString(rawQuery.getColumnIndex("screenType")));
            habit.setSortOrder(rawQuery.getString(rawQuery.getColumnIndex("sortOrder")));
            habit.setSound(rawQuery.getString(rawQuery.getColumnIndex("sound")));
            habit.setUniqueId(rawQuery.getString(rawQuery.getColumnIndex("uniqueId")));
            habit.setUnitType(rawQuery.getString(rawQuery.getColumnIndex("unitType")));
            habit.setWeightGoal(rawQuery.getFloat(rawQuery.getColumnIndex("weightGoal")));
            result = habit;
        }
        if (rawQuery != null) {
            rawQuery.close();
        }

        return result;
    }

    // Returns the first log of the first day in the period (day, week or month) whose total reached its goal.
    @SuppressLint({"Range"})
    private final HabitLog2 findSummaryLog(HMApplication application, String habit_uniqueid, String selected_date, int ft) {
        // ft selects the period. 0 means the single day of selected_date, matched on dateString. 1
        // means the week around it and 2 means its month, both bounded by DateHelper and matched
        // on timestamp. In every case the logs are summed per day, and only days whose sum reaches
        // the average goalValue logged that day remain, oldest first.
        String str;
        String[] args;
        if (ft != 0) {
            if (ft != 1) {
                if (ft != 2) {
                    str = "";
                    args = null;
                } else {
                    DateHelper.Companion companion = DateHelper.Companion;
                    String startOfMonth = companion.startOfMonth(selected_date);
                    String endOfMonth = companion.endOfMonth(selected_date);
                    // Example: two logs of 10 and 15 on one day, each with goalValue 20, give sum
                    // 25 and average 20, so that day remains. A day holding only the 10 would be
                    // dropped.
                    str = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString  from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)";
                    args = new String[]{String.valueOf(startOfMonth), String.valueOf(endOfMonth), habit_uniqueid};
                }
            } else {
                DateHelper.Companion companion2 = DateHelper.Companion;
                // Unlike the month bounds, the week bounds are computed with the application
                // passed in.
                String startOfWeek = companion2.getStartOfWeek(application, selected_date);
                String endOfWeek = companion2.getEndOfWeek(application, selected_date);
                str = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString  from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0  group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)";
                args = new String[]{String.valueOf(startOfWeek), String.valueOf(endOfWeek), habit_uniqueid};
            }
        } else {
            str = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0   group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)";
            args = new String[]{selected_date, habit_uniqueid};
        }
        // Both queries use the same handle. Only the first qualifying day, the first row of the
        // cursor, is used.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        HabitLog2 habitLog = null;
        Cursor rawQuery = writableDatabase.rawQuery(str, args);
        if (rawQuery != null && rawQuery.getCount() > 0) {
            rawQuery.moveToFirst();
            // The second query reloads every non-archived, non-skipped log of that day. Its ORDER
            // BY compares only the date part, so all rows of one day tie, and which log comes
            // first is left to SQLite.
            Cursor rawQuery2 = writableDatabase.rawQuery("Select * from HabitLog where date(dateString) = date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 order by date(timestamp)", new String[]{String.valueOf(rawQuery.getString(rawQuery.getColumnIndex("dateString"))), habit_uniqueid});
            if (rawQuery2 != null && rawQuery2.getCount() > 0) {
                rawQuery2.moveToFirst();
                // Only the first row becomes the result. The day total and the average goal from
                // the first query are not copied into it.
                HabitLog2 habitLog2 = new HabitLog2();
                habitLog2.setCategory(rawQuery2.getString(rawQuery2.getColumnIndex("category")));
                habitLog2.setClient(rawQuery2.getString(rawQuery2.getColumnIndex("client")));
                habitLog2.setDataValue(rawQuery2.getFloat(rawQuery2.getColumnIndex("dataValue")));
                habitLog2.setDateString(rawQuery2.getString(rawQuery2.getColumnIndex("dateString")));
                habitLog2.setEndTime(rawQuery2.getString(rawQuery2.getColumnIndex("endTime")));
                habitLog2.setGoalValue(rawQuery2.getFloat(rawQuery2.getColumnIndex("goalValue")));
                habitLog2.setHabitId(rawQuery2.getString(rawQuery2.getColumnIndex("habitId")));
                habitLog2.setHabitName(rawQuery2.getString(rawQuery2.getColumnIndex("habitName")));
                habitLog2.setHabitUniqueId(rawQuery2.getString(rawQuery2.getColumnIndex("habitUniqueId")));
                habitLog2.setHealthDataType(rawQuery2.getInt(rawQuery2.getColumnIndex("healthDataType")));
                habitLog2.setHealthKitSync(rawQuery2.getInt(rawQuery2.getColumnIndex("healthKitSync")));
                habitLog2.setHealthKitUUId(rawQuery2.getString(rawQuery2.getColumnIndex("healthKitUUId")));
                habitLog2.setArchived(rawQuery2.getInt(rawQuery2.getColumnIndex("isArchived")));
                habitLog2.setCloudKitSync(rawQuery2.getInt(rawQuery2.getColumnIndex("isCloudKitSync")));
                habitLog2.setCloudKitUpdate(rawQuery2.getInt(rawQuery2.getColumnIndex("isCloudKitUpdate")));
                habitLog2.setHealthKit(rawQuery2.getInt(rawQuery2.getColumnIndex("isHealthKit")));
                habitLog2.setSummary(rawQuery2.getInt(rawQuery2.getColumnIndex("isSummary")));
                habitLog2.setLastUpdateDate(rawQuery2.getString(rawQuery2.getColumnIndex("lastUpdateDate")));
                habitLog2.setSkippedStatus(rawQuery2.getInt(rawQuery2.getColumnIndex("skippedStatus")));
                habitLog2.setSource(rawQuery2.getString(rawQuery2.getColumnIndex("source")));
                habitLog2.setStartTime(rawQuery2.getString(rawQuery2.getColumnIndex("startTime")));
                habitLog2.setTimestamp(rawQuery2.getString(rawQuery2.getColumnIndex("timestamp")));
                habitLog2.setUniqueId(rawQuery2.getString(rawQuery2.getColumnIndex("uniqueId")));
                habitLog2.setUnitType(rawQuery2.getString(rawQuery2.getColumnIndex("unitType")));
                // weeklyTimes is an INTEGER column read as a string, so a stored 3 comes back as
                // "3".
                habitLog2.setWeeklyTimes(rawQuery2.getString(rawQuery2.getColumnIndex("weeklyTimes")));
                habitLog = habitLog2;
            }
            if (rawQuery2 != null) {
                rawQuery2.close();
            }
        }
        // The outer cursor is closed after the inner one. A null result means no day in the period
        // met its goal.
        if (rawQuery != null) {
            rawQuery.close();
        }

        return habitLog;
    }

    // Counts the days of the week (or month when ft is 2) whose total reached the habit's goal.
    private final boolean isGoalMet(HMApplication application, String habit_uid, String date_selected, int goal_value, int ft) {
        // Returns true when at least goal_value days in the period have a summed dataValue that
        // reaches the habit's goal. The week around date_selected is used unless ft is 2, which
        // switches to the calendar month; any other ft value keeps the week.
        DateHelper.Companion companion = DateHelper.Companion;
        String startOfWeek = companion.getStartOfWeek(application, date_selected);
        String endOfWeek = companion.getEndOfWeek(application, date_selected);
        if (ft == 2) {
            startOfWeek = companion.startOfMonth(date_selected);
            endOfWeek = companion.endOfMonth(date_selected);
        }
        // Gives one row per day that has logs, with skipped and archived logs excluded. A day
        // without logs produces no row, so it never counts.
        Cursor rawQuery = getWritableDatabase().rawQuery("Select sum(dataValue), avg(goalValue) from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 group by date(dateString) order by date(timestamp)", new String[]{String.valueOf(startOfWeek), String.valueOf(endOfWeek), habit_uid});
        ArrayList<HabitLog2> arrayList = new ArrayList<>();
        if (rawQuery != null && rawQuery.getCount() > 0) {
            rawQuery.moveToFirst();
            do {
                HabitLog2 habitLog = new HabitLog2();
                // Column 0 is the day's sum. Column 1, the average logged goal, is stored, but the
                // comparison below uses the habit's own goal instead.
                habitLog.setTotal(Float.valueOf(rawQuery.getFloat(0)));
                habitLog.setAverageGoal(Float.valueOf(rawQuery.getFloat(1)));
                arrayList.add(habitLog);
            } while (rawQuery.moveToNext());
        }
        if (rawQuery != null) {
            rawQuery.close();
        }
        // If the habit row is missing, the threshold stays 0 and every logged day counts.
        float floatValue = 0.0f;
        Habit2 habit = getHabit(habit_uid);
        if (habit != null) {
            Float habitGoal = habit.getHabitGoal();
            floatValue = habitGoal;
            // StringsKt.equals with ignoreCase false is a null-safe, case-sensitive comparison.
            // For a habit with unit min on the iDidit screen, other than System_Stand, a goal of
            // 30 becomes 1800. Unit hours multiplies by 3600, so a goal of 2 becomes 7200. Other
            // habits use the goal as stored.
            if (StringsKt.equals(habit.getUnitType(), "min", false) && StringsKt.equals(habit.getScreenType(), "iDidit", false) && !StringsKt.equals(habit.getHabitId(), "System_Stand", false)) {
                floatValue *= (float) 60;
            } else if (StringsKt.equals(habit.getUnitType(), "hours", false) && StringsKt.equals(habit.getScreenType(), "iDidit", false) && !StringsKt.equals(habit.getHabitId(), "System_Stand", false)) {
                floatValue *= (float) 3600;
            }
        }
        int count = 0;
        if (arrayList.size() > 0) {
            int size = arrayList.size();
            for (int index = 0; index < size; index++) {
                Float total = arrayList.get(index).getTotal();
                // A day counts when its total is at least the threshold. With a threshold of 1800,
                // totals of 1800, 900 and 2400 count two days.
                if (total >= floatValue) {
                    count++;
                }
            }
        }
        // With goal_value 3 and two counted days the result is false. goal_value 0 gives true even
        // when there are no logs.
        if (count >= goal_value) {
            return true;
        }
        return false;
    }

    /**
     * Compares the logged goalValue, not the habit's scaled goal that isGoalMet uses. Example:
     * logs of 10 and 15 with goals 20 and 30 give sum 25 against an average of 25, so the goal
     * counts as met.
     */
    private final boolean hasMetGoalOn(String mHabitUniqueId, String mSelectedDate) {
        // Only the date's own day group is checked, against the average goalValue logged that
        // day.
        Cursor rawQuery = getWritableDatabase().rawQuery("Select  sum(dataValue), avg(goalValue), dateString from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 group by date(dateString) order by date(timestamp)", new String[]{mSelectedDate, mHabitUniqueId});
        ArrayList<HabitLog2> arrayList = new ArrayList<>();
        if (rawQuery != null && rawQuery.getCount() > 0) {
            rawQuery.moveToFirst();
            do {
                HabitLog2 habitLog2 = new HabitLog2();
                habitLog2.setTotal(Float.valueOf(rawQuery.getFloat(0)));
                habitLog2.setAverageGoal(Float.valueOf(rawQuery.getFloat(1)));
                habitLog2.setDateString(rawQuery.getString(2));
                arrayList.add(habitLog2);
            } while (rawQuery.moveToNext());
        }
        if (rawQuery != null) {
            rawQuery.close();
        }
        // No logs on the date counts as not met.
        if (arrayList.size() <= 0) {
            return false;
        }
        // The query filters to a single date, so there is at most one group, and index 0 is that
        // group.
        Float total = arrayList.get(0).getTotal();
        float floatValue = total.floatValue();
        Float averageGoal = arrayList.get(0).getAverageGoal();

        if (floatValue >= averageGoal.floatValue()) {
            return true;
        }
        return false;
    }

    /**
     * True when the habit has at least one skipped, non-archived log in the period set by its
     * frequencyType. For 0 that period is the day itself, matched on dateString. For 1 it is the
     * surrounding week and for 2 the month, both matched on timestamp.
     */
    private final boolean hasSkippedLog(HMApplication application, Habit2 habit, String date) {
        String str;
        String[] args;
        Integer frequencyType = habit.getFrequencyType();
        int intValue = frequencyType.intValue();
        String uniqueId = habit.getUniqueId();
        if (intValue == 0) {
            str = "Select * from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 ";
            args = new String[]{date, uniqueId};
        } else if (intValue == 1) {
            DateHelper.Companion companion = DateHelper.Companion;
            String startOfWeek = companion.getStartOfWeek(application, date);
            String endOfWeek = companion.getEndOfWeek(application, date);
            str = "Select * from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 ";
            args = new String[]{String.valueOf(startOfWeek), String.valueOf(endOfWeek), uniqueId};
        } else if (intValue != 2) {
            str = "";
            args = null;
        } else {
            DateHelper.Companion companion2 = DateHelper.Companion;
            String startOfMonth = companion2.startOfMonth(date);
            String endOfMonth = companion2.endOfMonth(date);
            str = "Select * from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 ";
            args = new String[]{String.valueOf(startOfMonth), String.valueOf(endOfMonth), uniqueId};
        }
        Cursor rawQuery = getWritableDatabase().rawQuery(str, args);
        if (rawQuery == null) {
            return false;
        }
        boolean found = rawQuery.getCount() > 0;
        rawQuery.close();
        return found;
    }

    /**
     * Inserts values as given into Habit through the application's shared HabitDatabase rather
     * than this instance. SQLiteDatabase.insert signals failure by returning -1; that result is
     * ignored here, so a failed insert goes unnoticed.
     */
    public final void insertHabit(HMApplication app, ContentValues values) {
        SQLiteDatabase database = app.getDbManager().getWritableDatabase();
        database.insert("Habit", null, values);
    }

    /**
     * Works like insertHabit, but for HabitLog. Nothing is filled in, so any column missing from
     * values takes its table default.
     */
    public final void insertHabitLog(HMApplication app, ContentValues values) {
        SQLiteDatabase database = app.getDbManager().getWritableDatabase();
        database.insert("HabitLog", null, values);
    }

    /**
     * Builds one log row for habit on selectedDate and stores it. When screenType is iDidit or the
     * habit is System_Stand, an existing log on that day is rewritten instead. Every other call
     * adds a new row, so one day can hold several logs, which the goal checks add together.
     * uniqueId becomes the log's own id; habitUniqueId is taken from habit.
     */
    public final void recordHabitLog(
        HMApplication application,
        String uniqueId,
        Habit2 habit,
        String selectedDate,
        boolean skipped,
        float dataValue,
        float goalValue,
        String startTime,
        String endTime,
        String screenType,
        int mode
    ) {
        // getDatabase returns the writable database of the application's shared helper.
        SQLiteDatabase database = application.getDbManager().getDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("category", habit.getHabitCategory());
        contentValues.put("client", "Android Phone");
        contentValues.put("dataValue", Float.valueOf(dataValue));
        contentValues.put("dateString", selectedDate);
        contentValues.put("endTime", endTime);
        // New rows start as not yet flagged by markWearSynced.
        contentValues.put("isWearSyncs", 0);

        // Without an explicit goal the habit's own goal is used, scaled for timed habits.
        Float actualGoalValue;
        // Only exactly 0 selects the habit's goal. Any other value, negatives included, is stored
        // as given.
        if (goalValue == 0.0f) {
            float floatValue = habit.getHabitGoal();
            // The scaling here applies when the screenType argument is not iDidit, whereas
            // isGoalMet scales when the habit's stored screenType is iDidit. Example: a goal of 20
            // with unit min stores 1200, and a goal of 2 with unit hours stores 7200. The unit
            // check is case-sensitive and treats null as no match.
            if ("min".equals(habit.getUnitType()) && !screenType.equals("iDidit") && !StringsKt.equals(habit.getHabitId(), "System_Stand", false)) {
                floatValue *= (float) 60;
            } else if ("hours".equals(habit.getUnitType()) && !screenType.equals("iDidit") && !StringsKt.equals(habit.getHabitId(), "System_Stand", false)) {
                floatValue *= (float) 3600;
            }
            actualGoalValue = Float.valueOf(floatValue);
        } else {
            actualGoalValue = Float.valueOf(goalValue);
        }

        contentValues.put("goalValue", actualGoalValue);
        contentValues.put("habitId", habit.getHabitId());
        contentValues.put("habitName", habit.getHabitName());
        contentValues.put("habitUniqueId", habit.getUniqueId());
        contentValues.put("healthDataType", 0);
        contentValues.put("healthKitSync", 0);
        // healthKitUUId receives the four-letter text null, not SQL NULL, so an IS NULL test does
        // not match it.
        contentValues.put("healthKitUUId", "null");
        contentValues.put("isCloudKitSync", 0);
        // New rows get 1 in isCloudKitUpdate and 0 in isCloudKitSync.
        contentValues.put("isCloudKitUpdate", 1);
        contentValues.put("isHealthKit", 0);
        contentValues.put("isSummary", 0);
        // An archived habit produces archived logs, which the goal and skip queries leave out.
        contentValues.put("isArchived", habit.getArchived());
        // lastUpdateDate, timestamp and dateString all take selectedDate, so a query on either
        // date column finds this row.
        contentValues.put("lastUpdateDate", selectedDate);

        // When the log is not skipped, skippedStatus is left out and the column default 0 applies.
        if (skipped) {
            contentValues.put("skippedStatus", 1);
        }
        contentValues.put("source", "HabitMinder");
        contentValues.put("startTime", startTime);
        contentValues.put("timestamp", selectedDate);
        contentValues.put("uniqueId", uniqueId);
        contentValues.put("unitType", habit.getUnitType());
        Integer frequencyType = habit.getFrequencyType();
        // weeklyTimes is written only for weekly habits. The frequency text goes into an INTEGER
        // column, where SQLite converts a numeric string such as "3" to 3.
        if (frequencyType != null && frequencyType.intValue() == 1) {
            contentValues.put("weeklyTimes", habit.getFrequency());
        }

        // These habits keep a single log per day, which is updated instead of adding a new one.
        if (screenType.equals("iDidit") || StringsKt.equals(habit.getHabitId(), "System_Stand", false)) {
            HabitDatabase dbManager = application.getDbManager();
            String habitUniqueId = habit.getUniqueId();
            // hasLogOn checks timestamp, while the update below matches dateString. For rows
            // written by this method both hold selectedDate.
            if (dbManager.hasLogOn(habitUniqueId, selectedDate)) {
                // dataValue and skippedStatus are replaced, isArchived is reset and the row is
                // flagged for the watch again. goalValue, the start and end times and the values
                // prepared above are not written. The float goes in as its Java text form, e.g.
                // 2.5f becomes "2.5".
                String updateQuery = "UPDATE HabitLog SET dataValue = " + dataValue + " ,isArchived=0, isWearSyncs = 0, skippedStatus = ? WHERE date(dateString) = date(?) AND habitUniqueId = ?";
                try {
                    // rawQuery only prepares the statement; the moveToFirst call is what makes it
                    // run. skipped maps to "1" or "0".
                    Cursor updateCursor = database.rawQuery(updateQuery, new String[]{skipped ? "1" : "0", selectedDate, habitUniqueId});
                    updateCursor.moveToFirst();
                    updateCursor.close();
                } catch (Exception e) {
                    // a failed update is ignored
                }
                // Returning here stops the insert below from adding a second row for the day, and
                // it happens even when the update threw.
                return;
            }
        }
        // Reached for every other habit, and for single-log habits that have no log on the day
        // yet.
        database.insert("HabitLog", null, contentValues);
    }

    /**
     * Returns the uniqueId of every Habit row, archived and deleted ones included, in whatever
     * order SQLite yields. A NULL uniqueId comes back as null, and an empty table gives an empty
     * list.
     */
    @SuppressLint({"Range"})
    public final ArrayList<String> getHabitUniqueIds(HMApplication application) {
        SQLiteDatabase database = application.getDbManager().getDatabase();
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor rawQuery = database.rawQuery("SELECT  uniqueId  from Habit", null);
        if (rawQuery.getCount() > 0) {
            rawQuery.moveToFirst();
            do {
                arrayList.add(rawQuery.getString(rawQuery.getColumnIndex("uniqueId")));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    // Returns the habits that are due on the given date, depending on their daily, weekly or monthly frequency.
    @SuppressLint({"Range"})
    public final ArrayList<Habit2> getHabitsForDate(HMApplication app, String date) {
        // Works in two stages. The query picks habits created by the end of date, not deleted
        // before then, and not archived. The loop then keeps each habit only if its frequency rule
        // says it is due. Any Throwable, such as a ParseException or a NumberFormatException from
        // badly stored text, leaves the method unchanged through sneakyThrow.
        try {
            ArrayList<Habit2> arrayList2 = new ArrayList<>();
            SQLiteDatabase writableDatabase = getWritableDatabase();
            DateHelper.Companion companion = DateHelper.Companion;
            // The same end-of-day string bounds both creationDate and deleteDate. A habit created
            // at any time during date is included, and one whose deleteDate is earlier than the
            // end of date is left out.
            String dateTimeString = companion.endOfDay(date);
            String str;
            // When the preference is true, habits are sorted by habitName; otherwise by their
            // stored sortOrder.
            if (AppPreferences.companion.getSortOrder(app)) {
                str = "SELECT * from Habit WHERE  datetime(creationDate) <= datetime(?)  and (deleteDate IS NULL OR datetime(deleteDate) >= datetime(?)) and isArchived = 0 order by habitName ASC";
            } else {
                // sortOrder is TEXT. Adding 0 makes SQLite compare it as a number, so "10" sorts
                // after "9" instead of before "2".
                str = "SELECT * from Habit WHERE  datetime(creationDate) <= datetime(?)  and (deleteDate IS NULL OR datetime(deleteDate) >= datetime(?)) and isArchived = 0 order by sortOrder+0 ASC";
            }
            Cursor rawQuery = writableDatabase.rawQuery(str, new String[]{String.valueOf(dateTimeString), String.valueOf(dateTimeString)});
            if (rawQuery != null && rawQuery.getCount() > 0) {
                rawQuery.moveToFirst();
                do {
                    Habit2 habit = new Habit2();
                    habit.setAllReminderTimes(rawQuery.getString(rawQuery.getColumnIndex("allReminderTimes")));
                    habit.setCreationDate(rawQuery.getString(rawQuery.getColumnIndex("creationDate")));
                    habit.setCurrentWeight(rawQuery.getFloat(rawQuery.getColumnIndex("currentWeight")));
                    habit.setDayTime(rawQuery.getInt(rawQuery.getColumnIndex("dayTime")));
                    habit.setDeleteDate(rawQuery.getString(rawQuery.getColumnIndex("deleteDate")));
                    habit.setFrequency(rawQuery.getString(rawQuery.getColumnIndex("frequency")));
                    habit.setFrequencyType(rawQuery.getInt(rawQuery.getColumnIndex("frequencyType")));
                    habit.setHabitCategory(rawQuery.getString(rawQuery.getColumnIndex("habitCategory")));
                    habit.setHabitColor(rawQuery.getString(rawQuery.getColumnIndex("habitColor")));
                    habit.setHabitGoal(rawQuery.getFloat(rawQuery.getColumnIndex("habitGoal")));
                    habit.setHabitIcon(rawQuery.getString(rawQuery.getColumnIndex("habitIcon")));
                    habit.setHabitId(rawQuery.getString(rawQuery.getColumnIndex("habitId")));
                    habit.setHabitName(rawQuery.getString(rawQuery.getColumnIndex("habitName")));
                    habit.setArchived(rawQuery.getInt(rawQuery.getColumnIndex("isArchived")));
                    habit.setCloudKitSync(rawQuery.getInt(rawQuery.getColumnIndex("isCloudKitSync")));
                    habit.setCloudKitUpdate(rawQuery.getInt(rawQuery.getColumnIndex("isCloudKitUpdate")));
                    habit.setHidden(rawQuery.getInt(rawQuery.getColumnIndex("isHidden")));
                    habit.setLastUpdatedDate(rawQuery.getString(rawQuery.getColumnIndex("lastUpdatedDate")));
                    habit.setReminderTimes(rawQuery.getString(rawQuery.getColumnIndex("reminderTimes")));
                    habit.setScreenType(rawQuery.getString(rawQuery.getColumnIndex("screenType")));
                    habit.setSortOrder(rawQuery.getString(rawQuery.getColumnIndex("sortOrder")));
                    habit.setSound(rawQuery.getString(rawQuery.getColumnIndex("sound")));
                    habit.setUniqueId(rawQuery.getString(rawQuery.getColumnIndex("uniqueId")));
                    habit.setUnitType(rawQuery.getString(rawQuery.getColumnIndex("unitType")));
                    habit.setWeightGoal(rawQuery.getFloat(rawQuery.getColumnIndex("weightGoal")));
                    arrayList2.add(habit);
                } while (rawQuery.moveToNext());
            }
            if (rawQuery != null) {
                rawQuery.close();
            }

            // A habit that passes its frequency check reaches the add at the end of the loop, and
            // each continue drops one. A frequencyType other than 0, 1 or 2 is dropped, and so is
            // a null one.
            ArrayList<Habit2> arrayList3 = new ArrayList<>();
            for (Habit2 habit : arrayList2) {
                Integer frequencyType = habit.getFrequencyType();
                if (frequencyType != null && frequencyType.intValue() == 0) {
                    // daily habits list the week days they are due on
                    String frequency = habit.getFrequency();
                    List<String> days;
                    if (frequency != null) {
                        // split does not trim, so "MON, WED" yields " WED", which will not match.
                        // Entries have to be written without spaces.
                        days = StringsKt.split(frequency, new String[]{","}, false, 0);
                    } else {
                        days = null;
                    }
                    String dayName = DateHelper.Companion.getDayName(date);
                    // The day name is upper-cased with the default locale before the exact
                    // contains check.
                    String upperCase = dayName.toUpperCase();
                    if (!days.contains(upperCase)) {
                        continue;
                    }
                } else if (frequencyType != null && frequencyType.intValue() == 1) {
                    // weekly habits hold the number of times per week
                    String frequency = habit.getFrequency();
                    // A non-numeric frequency throws NumberFormatException here, and the catch
                    // below passes it on.
                    int parseInt = Integer.parseInt(frequency);
                    // A weekly habit is hidden only when nothing was skipped this week, the week
                    // already has at least the given number of days at goal, and hasMetGoalOn
                    // is false. That last check is also false when nothing is logged on this
                    // date. Example: frequency "3" with three days met earlier in the week and
                    // no log today hides the habit today. Any skipped log in the week keeps it
                    // listed.
                    if (!hasSkippedLog(app, habit, date)) {
                        String uniqueId = habit.getUniqueId();
                        // With ft 1, isGoalMet looks at the week around date and needs at least
                        // parseInt qualifying days.
                        if (isGoalMet(app, uniqueId, date, parseInt, 1)) {
                            if (!hasMetGoalOn(uniqueId, date)) {
                                continue;
                            }
                        }
                    }
                } else if (frequencyType != null && frequencyType.intValue() == 2) {
                    // monthly habits hold the part of the month: 0 for days 1-10, 1 for days 11-20, 2 for day 21 to the end
                    String frequency = habit.getFrequency();
                    // Parsed here for the part-of-month check in the else branch.
                    int parseInt = Integer.parseInt(frequency);
                    String uniqueId = habit.getUniqueId();
                    // Once some day this month has met the goal and nothing was skipped, the habit
                    // is listed only on the first day that met it. Example: if the month's first
                    // qualifying day is the 5th, the habit shows on the 5th and is hidden on the
                    // 6th.
                    if (!hasSkippedLog(app, habit, date) && isGoalMet(app, uniqueId, date, 1, 2)) {
                        // With ft 2, findSummaryLog returns the first log of the earliest
                        // qualifying day. A null result hides the habit.
                        HabitLog2 metLog = findSummaryLog(app, uniqueId, date, 2);
                        if (metLog == null) {
                            continue;
                        }
                        // parse reads only the yyyy-MM-dd prefix and ignores any time that
                        // follows, so a stored timestamp with a time part still compares as its
                        // day.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date selectedDay = simpleDateFormat.parse(date);
                        Date metDay = simpleDateFormat.parse(metLog.getTimestamp());
                        if (selectedDay.compareTo(metDay) != 0) {
                            continue;
                        }
                    } else {
                        // Otherwise the habit shows only inside its own part of the month. The
                        // bounds and date are parsed with a pattern that includes a time, so
                        // DateHelper's start and end strings and date itself need one; a bare day
                        // string throws ParseException.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        DateHelper.Companion dateHelper = DateHelper.Companion;
                        Date periodStart;
                        Date periodEnd;
                        if (parseInt == 0) {
                            periodStart = dateFormat.parse(dateHelper.getSpecificDateStart(date, 1));
                            periodEnd = dateFormat.parse(dateHelper.getSpecificDateEnd(date, 10));
                        } else if (parseInt == 1) {
                            periodStart = dateFormat.parse(dateHelper.getSpecificDateStart(date, 11));
                            periodEnd = dateFormat.parse(dateHelper.getSpecificDateEnd(date, 20));
                        } else if (parseInt == 2) {
                            periodStart = dateFormat.parse(dateHelper.getSpecificDateStart(date, 21));
                            periodEnd = dateFormat.parse(dateHelper.endOfMonth(date));
                        } else {
                            // Any other part index drops the habit.
                            continue;
                        }
                        Date selectedDate = dateFormat.parse(date);
                        // date must fall strictly after periodStart and strictly before periodEnd.
                        // A date equal to either bound is dropped.
                        if (selectedDate.compareTo(periodStart) <= 0 || selectedDate.compareTo(periodEnd) >= 0) {
                            continue;
                        }
                    }
                } else {
                    continue;
                }
                arrayList3.add(habit);
            }
            return arrayList3;
        } catch (Throwable thrown) {
            // parse errors are passed on without being declared
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the writable database of this helper. SQLiteOpenHelper opens it on the first call,
     * creating it through onCreate if needed, and returns the same open instance on later calls.
     */
    public final SQLiteDatabase getDatabase() {
        return this.getWritableDatabase();
    }

    /**
     * Returns the uniqueId of every HabitLog row with no filter, so archived, skipped and
     * watch-flagged logs are all included.
     */
    @SuppressLint({"Range"})
    public final ArrayList<String> getHabitLogUniqueIds(HMApplication application) {
        SQLiteDatabase database = application.getDbManager().getDatabase();
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor rawQuery = database.rawQuery("SELECT  uniqueId  from HabitLog", null);
        if (rawQuery.getCount() > 0) {
            rawQuery.moveToFirst();
            do {
                arrayList.add(rawQuery.getString(rawQuery.getColumnIndex("uniqueId")));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Returns every log whose timestamp falls on selectedDate and that markWearSynced has not
     * flagged yet, whatever its skipped or archived state. A log that recordHabitLog rewrites gets
     * isWearSyncs 0 again, so it shows up here again.
     */
    @SuppressLint({"Range"})
    public final ArrayList<HabitLog2> getLogsForDate(HMApplication application, String selectedDate) {
        SQLiteDatabase database = application.getDbManager().getDatabase();
        ArrayList<HabitLog2> arrayList = new ArrayList<>();
        String query = "SELECT  *  from HabitLog WHERE isWearSyncs = 0 AND date(timestamp) = date(?)";
        Cursor rawQuery = database.rawQuery(query, new String[]{selectedDate});
        if (rawQuery != null) {
            if (rawQuery.getCount() > 0) {
                rawQuery.moveToFirst();
                do {
                    HabitLog2 habitLog2 = new HabitLog2();
                    habitLog2.setCategory(rawQuery.getString(rawQuery.getColumnIndex("category")));
                    habitLog2.setClient(rawQuery.getString(rawQuery.getColumnIndex("client")));
                    habitLog2.setDataValue(rawQuery.getFloat(rawQuery.getColumnIndex("dataValue")));
                    habitLog2.setDateString(rawQuery.getString(rawQuery.getColumnIndex("dateString")));
                    habitLog2.setEndTime(rawQuery.getString(rawQuery.getColumnIndex("endTime")));
                    habitLog2.setGoalValue(rawQuery.getFloat(rawQuery.getColumnIndex("goalValue")));
                    habitLog2.setHabitId(rawQuery.getString(rawQuery.getColumnIndex("habitId")));
                    habitLog2.setHabitName(rawQuery.getString(rawQuery.getColumnIndex("habitName")));
                    habitLog2.setHabitUniqueId(rawQuery.getString(rawQuery.getColumnIndex("habitUniqueId")));
                    habitLog2.setHealthDataType(rawQuery.getInt(rawQuery.getColumnIndex("healthDataType")));
                    habitLog2.setHealthKitSync(rawQuery.getInt(rawQuery.getColumnIndex("healthKitSync")));
                    habitLog2.setHealthKitUUId(rawQuery.getString(rawQuery.getColumnIndex("healthKitUUId")));
                    habitLog2.setArchived(rawQuery.getInt(rawQuery.getColumnIndex("isArchived")));
                    habitLog2.setCloudKitSync(rawQuery.getInt(rawQuery.getColumnIndex("isCloudKitSync")));
                    habitLog2.setCloudKitUpdate(rawQuery.getInt(rawQuery.getColumnIndex("isCloudKitUpdate")));
                    habitLog2.setHealthKit(rawQuery.getInt(rawQuery.getColumnIndex("isHealthKit")));
                    habitLog2.setSummary(rawQuery.getInt(rawQuery.getColumnIndex("isSummary")));
                    habitLog2.setLastUpdateDate(rawQuery.getString(rawQuery.getColumnIndex("lastUpdateDate")));
                    habitLog2.setSkippedStatus(rawQuery.getInt(rawQuery.getColumnIndex("skippedStatus")));
                    habitLog2.setSource(rawQuery.getString(rawQuery.getColumnIndex("source")));
                    habitLog2.setStartTime(rawQuery.getString(rawQuery.getColumnIndex("startTime")));
                    habitLog2.setTimestamp(rawQuery.getString(rawQuery.getColumnIndex("timestamp")));
                    habitLog2.setUniqueId(rawQuery.getString(rawQuery.getColumnIndex("uniqueId")));
                    habitLog2.setUnitType(rawQuery.getString(rawQuery.getColumnIndex("unitType")));
                    habitLog2.setWeeklyTimes(rawQuery.getString(rawQuery.getColumnIndex("weeklyTimes")));
                    arrayList.add(habitLog2);
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
        }
        return arrayList;
    }

    /**
     * Returns the habit's non-skipped, non-archived logs whose timestamp falls on selectedDate.
     * The query has no ORDER BY, so the list is the reverse of whatever order SQLite yields; an
     * empty result stays empty.
     */
    @SuppressLint({"Range"})
    public final ArrayList<HabitLog2> getLogsForHabit(String uniqueId, String selectedDate) {
        ArrayList<HabitLog2> arrayList = new ArrayList<>();
        Cursor rawQuery = this.getWritableDatabase().rawQuery("SELECT * from HabitLog WHERE habitUniqueId= ? and date(timestamp) = date(?) and skippedStatus = 0 and isArchived = 0 ;", new String[]{uniqueId, selectedDate});
        if (rawQuery.getCount() > 0) {
                rawQuery.moveToFirst();
                do {
                    HabitLog2 habitLog2 = new HabitLog2();
                    habitLog2.setCategory(rawQuery.getString(rawQuery.getColumnIndex("category")));
                    habitLog2.setClient(rawQuery.getString(rawQuery.getColumnIndex("client")));
                    habitLog2.setDataValue(rawQuery.getFloat(rawQuery.getColumnIndex("dataValue")));
                    habitLog2.setDateString(rawQuery.getString(rawQuery.getColumnIndex("dateString")));
                    habitLog2.setEndTime(rawQuery.getString(rawQuery.getColumnIndex("endTime")));
                    habitLog2.setGoalValue(rawQuery.getFloat(rawQuery.getColumnIndex("goalValue")));
                    habitLog2.setHabitId(rawQuery.getString(rawQuery.getColumnIndex("habitId")));
                    habitLog2.setHabitName(rawQuery.getString(rawQuery.getColumnIndex("habitName")));
                    habitLog2.setHabitUniqueId(rawQuery.getString(rawQuery.getColumnIndex("habitUniqueId")));
                    habitLog2.setHealthDataType(rawQuery.getInt(rawQuery.getColumnIndex("healthDataType")));
                    habitLog2.setHealthKitSync(rawQuery.getInt(rawQuery.getColumnIndex("healthKitSync")));
                    habitLog2.setHealthKitUUId(rawQuery.getString(rawQuery.getColumnIndex("healthKitUUId")));
                    habitLog2.setArchived(rawQuery.getInt(rawQuery.getColumnIndex("isArchived")));
                    habitLog2.setCloudKitSync(rawQuery.getInt(rawQuery.getColumnIndex("isCloudKitSync")));
                    habitLog2.setCloudKitUpdate(rawQuery.getInt(rawQuery.getColumnIndex("isCloudKitUpdate")));
                    habitLog2.setHealthKit(rawQuery.getInt(rawQuery.getColumnIndex("isHealthKit")));
                    habitLog2.setSummary(rawQuery.getInt(rawQuery.getColumnIndex("isSummary")));
                    habitLog2.setLastUpdateDate(rawQuery.getString(rawQuery.getColumnIndex("lastUpdateDate")));
                    habitLog2.setSkippedStatus(rawQuery.getInt(rawQuery.getColumnIndex("skippedStatus")));
                    habitLog2.setSource(rawQuery.getString(rawQuery.getColumnIndex("source")));
                    habitLog2.setStartTime(rawQuery.getString(rawQuery.getColumnIndex("startTime")));
                    habitLog2.setTimestamp(rawQuery.getString(rawQuery.getColumnIndex("timestamp")));
                    habitLog2.setUniqueId(rawQuery.getString(rawQuery.getColumnIndex("uniqueId")));
                    habitLog2.setUnitType(rawQuery.getString(rawQuery.getColumnIndex("unitType")));
                    habitLog2.setWeeklyTimes(rawQuery.getString(rawQuery.getColumnIndex("weeklyTimes")));
                    arrayList.add(habitLog2);
                } while (rawQuery.moveToNext());

        }
        rawQuery.close();
        if (arrayList.size() >= 0) {
            Collections.reverse(arrayList);
        }
        return arrayList;
    }

    /**
     * Called only when the stored version is lower than the one given to the constructor. It drops
     * a table named USER if one exists, then calls onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        sQLiteDatabase.execSQL("DROP TABLE IF  EXISTS USER");
        onCreate(sQLiteDatabase);
    }

    /**
     * Applies values to every Habit row whose uniqueId matches. Only the columns present in values
     * change, and when nothing matches, nothing changes and no error is raised.
     */
    public final void updateHabit(HMApplication application, String uniqueId, ContentValues values) {
        SQLiteDatabase database = application.getDbManager().getDatabase();
        database.update("Habit", values, "uniqueId = ?", new String[]{uniqueId});
    }

    /**
     * Works the same way for HabitLog rows, keyed on the log's own uniqueId rather than
     * habitUniqueId.
     */
    public final void updateHabitLog(HMApplication application, String uniqueId, ContentValues values) {
        SQLiteDatabase database = application.getDbManager().getDatabase();
        database.update("HabitLog", values, "uniqueId = ?", new String[]{uniqueId});
    }

    // id is a ready-made SQL list of log ids, e.g. ('a','b')
    public final void markWearSynced(String id) {
        // The text is parsed into separate ids, and each id is bound as a ? parameter, so it
        // reaches SQLite as a value and not as SQL. Example: "('x','y')" builds IN (?,?) with x
        // and y bound. A malformed list throws IllegalArgumentException before anything is
        // written.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append("HabitLog");
        sb.append(" SET ");
        sb.append(" isWearSyncs = 1 ");
        sb.append(" WHERE uniqueId IN (");
        List<String> ids = parseIdList(id);
        for (int index = 0; index < ids.size(); index++) {
            // One placeholder per id, so three ids give ?,?,?.
            sb.append(index == 0 ? "?" : ",?");
        }
        sb.append(")");
        SQLiteStatement statement = writableDatabase.compileStatement(sb.toString());
        statement.bindAllArgsAsStrings(ids.toArray(new String[0]));
        // Listed rows get isWearSyncs 1; other rows keep their flag, and ids that match no row
        // have no effect.
        statement.execute();
    }

    /**
     * Splits a parenthesized list into ids. Commas and whitespace between values are skipped, so
     * no empty entries arise from them. A quoted value uses SQL rules, where '' stands for one
     * quote, and an unquoted value runs until a comma or whitespace. Examples: "('a', 'b')" gives
     * a and b, "('o''k')" gives o'k, "(x,y)" gives x and y, "('')" gives one empty id, and "()"
     * gives none.
     */
    private static List<String> parseIdList(String list) {
        String text = list.trim();
        // After trimming, the text must start with ( and end with ).
        if (!text.startsWith("(") || !text.endsWith(")")) {
            throw new IllegalArgumentException("Invalid id list");
        }
        List<String> ids = new ArrayList<>();
        int i = 1;
        // end points at the closing parenthesis, so the scan covers only the inside.
        int end = text.length() - 1;
        while (i < end) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || c == ',') {
                i++;
                continue;
            }
            StringBuilder value = new StringBuilder();
            if (c == '\'') {
                i++;
                while (true) {
                    // A quote still open when the closing parenthesis is reached is rejected.
                    if (i >= end) {
                        throw new IllegalArgumentException("Invalid id list");
                    }
                    char ch = text.charAt(i++);
                    if (ch == '\'') {
                        // A doubled quote adds one quote and reading continues; a single quote
                        // ends the value.
                        if (i < end && text.charAt(i) == '\'') {
                            value.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        value.append(ch);
                    }
                }
            } else {
                while (i < end && text.charAt(i) != ',' && !Character.isWhitespace(text.charAt(i))) {
                    char ch = text.charAt(i);
                    // An unquoted value may not contain a quote or a parenthesis; any such
                    // character is rejected rather than taken literally.
                    if (ch == '\'' || ch == '(' || ch == ')') {
                        throw new IllegalArgumentException("Invalid id list");
                    }
                    value.append(ch);
                    i++;
                }
            }
            ids.add(value.toString());
        }
        return ids;
    }

    /**
     * Rethrows any Throwable without a throws clause. The cast to T is erased, so it checks
     * nothing and the original object is thrown. The RuntimeException return type only lets
     * callers write throw sneakyThrow(x); no value is ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
