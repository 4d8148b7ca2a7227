/*
 * Reads habit and habit-log rows from the app's SQLite database into model objects for the wear
 * side. Each list method gets a database handle from the application's dbManager and runs a raw
 * SQL query. It then copies each column of every row, by name, onto a new model, closes the cursor
 * and returns the list. The existence check only counts matching rows. All three are companion
 * functions with no shared state, so they can be called in any order without creating an instance.
 */
package com.ralvotia.habitminder.wear

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication

class WearDbManager {

    companion object {

        /**
         * The query has no WHERE clause, so every Habit row is returned, including rows with a
         * deleteDate set or with the archived or hidden flags on. An empty table gives an empty
         * list.
         */
        fun getAllHabits(application: HMApplication): java.util.ArrayList<HabitModel> {
            var habitsList = java.util.ArrayList<HabitModel>();

            // getDB is typed as nullable, and the !! on the next line throws a
            // NullPointerException when it returns null rather than returning an empty list.
            val db: SQLiteDatabase? = application.dbManager.getDB()
            val cursor = db!!.rawQuery("SELECT * from Habit", null)
            // The count check guards the do-while loop. On an empty cursor, moveToFirst fails and
            // reading a column in the loop body would throw.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst()
                do {
                    val habitModel: HabitModel = HabitModel()
                    // getColumnIndex returns -1 for a column name the result does not contain, and
                    // reading index -1 throws. So each name here must match the table schema
                    // exactly.
                    habitModel.allReminderTimes = cursor.getString(cursor.getColumnIndex("allReminderTimes"))
                    habitModel.creationDate =
                        cursor.getString(cursor.getColumnIndex("creationDate"))
                    habitModel.currentWeight =
                        cursor.getFloat(cursor.getColumnIndex("currentWeight"))
                    habitModel.dayTime = cursor.getInt(cursor.getColumnIndex("dayTime"))
                    habitModel.deleteDate =
                        cursor.getString(cursor.getColumnIndex("deleteDate"))
                    habitModel.frequency =
                        cursor.getString(cursor.getColumnIndex("frequency"))
                    habitModel.frequencyType =
                        cursor.getInt(cursor.getColumnIndex("frequencyType"))
                    habitModel.habitCategory =
                        cursor.getString(cursor.getColumnIndex("habitCategory"))
                    habitModel.habitColor =
                        cursor.getString(cursor.getColumnIndex("habitColor"))
                    habitModel.habitGoal = cursor.getFloat(cursor.getColumnIndex("habitGoal"))
                    habitModel.habitIcon = cursor.getString(cursor.getColumnIndex("habitIcon"))
                    habitModel.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                    habitModel.habitName =
                        cursor.getString(cursor.getColumnIndex("habitName"))
                    // Columns with an "is" prefix are stored on fields without it, so isArchived
                    // becomes archived, and isHidden further down becomes hidden.
                    habitModel.archived =
                        cursor.getInt(cursor.getColumnIndex("isArchived"))
                    habitModel.cloudKitSync =
                        cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                    habitModel.cloudKitUpdate =
                        cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                    habitModel.hidden = cursor.getInt(cursor.getColumnIndex("isHidden"))
                    habitModel.lastUpdatedDate =
                        cursor.getString(cursor.getColumnIndex("lastUpdatedDate"))
                    habitModel.reminderTimes =
                        cursor.getString(cursor.getColumnIndex("reminderTimes"))
                    habitModel.screenType =
                        cursor.getString(cursor.getColumnIndex("screenType"))
                    habitModel.sortOrder =
                        cursor.getString(cursor.getColumnIndex("sortOrder"))

                    // The column is named sound but is stored on habitSound.
                    habitModel.habitSound = cursor.getString(cursor.getColumnIndex("sound"))
                    habitModel.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                    habitModel.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                    habitModel.weightGoal =
                        cursor.getFloat(cursor.getColumnIndex("weightGoal"))

                    habitsList.add(habitModel)
                } while (cursor.moveToNext())
            }

            // The cursor is closed only after the loop. An exception while reading a row returns
            // before reaching this close.
            cursor?.close()
            return habitsList
        }

        /**
         * Rows are filtered by the given selectedDate, not by the device's current day. SQLite's
         * date() reduces both sides to a plain calendar date, so a timestamp that has a time part
         * still matches a selectedDate on the same day. If selectedDate is in a format date()
         * cannot parse, date() yields NULL and no row matches, which gives an empty list.
         */
        fun getHabitLogForToday(
            application: HMApplication,
            selectedDate: String
        ): java.util.ArrayList<HabitLog> {
            val db: SQLiteDatabase? = application.dbManager.getDB()
            var logList = java.util.ArrayList<HabitLog>()
            val query = "SELECT  *  from HabitLog WHERE date(timestamp) = date(?)"

            // selectedDate is bound as a query argument rather than concatenated into the SQL
            // text.
            val cursor: Cursor = db!!.rawQuery(query, arrayOf(selectedDate))

            // As in getAllHabits, the row count must be positive before the do-while loop reads
            // the first row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst()
                do {
                    val habitLog: HabitLog = HabitLog()
                    habitLog.category =
                        cursor.getString(cursor.getColumnIndex("category"))
                    habitLog.client =
                        cursor.getString(cursor.getColumnIndex("client"))
                    habitLog.dataValue =
                        cursor.getFloat(cursor.getColumnIndex("dataValue"))
                    // The column is named dateString but is stored on the field datesString.
                    habitLog.datesString = cursor.getString(cursor.getColumnIndex("dateString"))
                    habitLog.endTime =
                        cursor.getString(cursor.getColumnIndex("endTime"))
                    habitLog.goalValue =
                        cursor.getFloat(cursor.getColumnIndex("goalValue"))
                    habitLog.habitId =
                        cursor.getString(cursor.getColumnIndex("habitId"))
                    habitLog.habitName =
                        cursor.getString(cursor.getColumnIndex("habitName"))
                    habitLog.habitUniqueId =
                        cursor.getString(cursor.getColumnIndex("habitUniqueId"))
                    habitLog.healthDataType =
                        cursor.getInt(cursor.getColumnIndex("healthDataType"))
                    habitLog.healthKitSync =
                        cursor.getInt(cursor.getColumnIndex("healthKitSync"))
                    habitLog.healthKitUUId =
                        cursor.getString(cursor.getColumnIndex("healthKitUUId"))
                    habitLog.isArchived =
                        cursor.getInt(cursor.getColumnIndex("isArchived"))
                    habitLog.isCloudKitSync =
                        cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                    habitLog.isCloudKitUpdate =
                        cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                    habitLog.isHealthKit =
                        cursor.getInt(cursor.getColumnIndex("isHealthKit"))
                    habitLog.isSummary =
                        cursor.getInt(cursor.getColumnIndex("isSummary"))
                    habitLog.lastUpdateDate =
                        cursor.getString(cursor.getColumnIndex("lastUpdateDate"))
                    habitLog.skippedStatus =
                        cursor.getInt(cursor.getColumnIndex("skippedStatus"))
                    habitLog.source =
                        cursor.getString(cursor.getColumnIndex("source"))
                    habitLog.startTime =
                        cursor.getString(cursor.getColumnIndex("startTime"))
                    habitLog.timestamp =
                        cursor.getString(cursor.getColumnIndex("timestamp"))
                    habitLog.uniqueId =
                        cursor.getString(cursor.getColumnIndex("uniqueId"))
                    habitLog.unitType =
                        cursor.getString(cursor.getColumnIndex("unitType"))
                    habitLog.weeklyTimes =
                        cursor.getString(cursor.getColumnIndex("weeklyTimes"))

                    logList.add(habitLog)
                } while (cursor.moveToNext())
            }
            cursor?.close()
            return logList
        }

        /**
         * Unlike the two list methods, this one takes the database from the global HMApplication
         * instance's writable database instead of from a passed application. It returns true when
         * one or more HabitLog rows carry this uniqueId, so duplicate ids also count as existing.
         */
        fun checkHabitLogIdExist(uniqueId: String): Boolean {
            val db = HMApplication.getInstance().dbManager.getWritableDatabase()
            val cursor =
                db.rawQuery("SELECT * FROM HabitLog  WHERE uniqueId = ? ", arrayOf(uniqueId))

            // A null cursor and a cursor with zero rows are both reported as not existing.
            val exists = !(cursor == null || cursor.getCount() <= 0)
            cursor?.close()
            return exists
        }
    }
}
