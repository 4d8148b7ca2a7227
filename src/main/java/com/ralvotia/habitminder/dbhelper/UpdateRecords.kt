/*
 * Writes column changes to the Habit and HabitLog tables of the app's SQLite database, with one
 * method per change. Each method gets the database from a dbManager, either from the application
 * passed in or from HMApplication.instance, and returns nothing. Most methods match rows by
 * uniqueId through SQLiteDatabase.update. The per-day variants instead run a raw UPDATE keyed on
 * habitUniqueId and calendar day. No state is kept between calls, so the methods can be called in
 * any order.
 */
package com.ralvotia.habitminder.dbhelper

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.utils.HMApplication

class UpdateRecords {


    companion object {


        /**
         * update Habit skipped status for selected uniqueID
         */
        fun updateHabitSkippedStatus(application: HMApplication, uniqueId: String, skippedStatus: Int) {
            // The !! calls throw NullPointerException when dbManager or its database is null.
            // Errors from update itself are not caught here, unlike in the per-day overload.
            val db: SQLiteDatabase? = application.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues?.put("skippedStatus", skippedStatus)
            // Every HabitLog row whose uniqueId matches is changed. An unknown id changes zero
            // rows without error.
            db!!.update("HabitLog", updateValues, "uniqueId = ?", arrayOf<String>(uniqueId))
        }

        /**
         * update Habit skipped status for selected day
         */
        fun updateHabitSkippedStatus(application: HMApplication, uniqueId: String, selectedDate: String, skippedStatus: Int) {
            val db: SQLiteDatabase? = application.dbManager!!.getDB()

            // skippedStatus is an Int, so it goes into the SQL text directly, while the date and
            // habit id are bound arguments. date() on both sides compares only the calendar day,
            // so a stored value with a time part still matches a plain day string for that day.
            // Several logs of one habit on that day can all be updated.
            val query = "UPDATE HabitLog SET skippedStatus = ${skippedStatus}  WHERE date(dateString) = date(?) AND habitUniqueId = ?"
            try {
                val cursor = db!!.rawQuery(query, arrayOf<String>(selectedDate, uniqueId))
                // rawQuery only prepares the statement, and stepping the cursor here is what makes
                // SQLite execute the UPDATE. Removing this call would leave the rows untouched.
                cursor.moveToFirst()
                cursor.close()
            } catch (e: Exception) {
                // update failures are ignored
            }
        }


        /**
         * update Habit creation date for selected uniqueID
         */
        fun updateHabitCreationDate(application: HMApplication, selectedDate: String, uniqueId: String) {
            val db: SQLiteDatabase? = application.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues!!.put("creationDate", selectedDate)
            db!!.update("Habit", updateValues, "uniqueId = ?", arrayOf<String>(uniqueId))
        }


        /**
         * update Habit sorting order for selected uniqueID
         */
        fun updateHabitSortingOrder(application: HMApplication, sortOrder: String, uniqueId: String) {
            val db: SQLiteDatabase? = application.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues!!.put("sortOrder", sortOrder)
            db!!.update("Habit", updateValues, "uniqueId = ?", arrayOf<String>(uniqueId))
        }

        /**
         * update Archive Habit for selected uniqueID
         */
        fun updateHabitDeletedDate(application: HMApplication, deletedDate: String, uniqueId: String) {
            val db: SQLiteDatabase? = application.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            // Both columns go into one ContentValues, so the delete date and the archive flag are
            // written in a single statement.
            updateValues!!.put("deleteDate", deletedDate)
            updateValues!!.put("isArchived", 1)
            db!!.update("Habit", updateValues, "uniqueId = ?", arrayOf<String>(uniqueId))
        }


        /**
         * update History Log Archive for selected uniqueID
         */
        fun updateRemoveHistoryLog(application: HMApplication, uniqueId: String) {
            val db: SQLiteDatabase? = application.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues!!.put("isArchived", 1)
            db!!.update("HabitLog", updateValues, "uniqueId = ?", arrayOf<String>(uniqueId))
        }




        /**
         * update Habit data value for selected day
         */
        fun updateHabitDataValue(dataValue: Float, uniqueId: String, selectedDate: String) {
            // This reads the global HMApplication.instance rather than a passed application, so
            // that instance and its dbManager must be set before the call.
            val db: SQLiteDatabase? = HMApplication.instance!!.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues!!.put("dataValue", dataValue)

            // Kotlin writes the Float in decimal form, for example 2.5f becomes 2.5 in the SQL
            // text. Rows are matched by day and habitUniqueId as in the per-day skipped-status
            // update.
            val query = "UPDATE HabitLog SET dataValue = ${dataValue}  WHERE date(dateString) = date(?) AND habitUniqueId = ?"
            try {
                val cursor = db!!.rawQuery(query, arrayOf<String>(selectedDate, uniqueId))
                // This executes the prepared UPDATE, as in the per-day skipped-status method.
                cursor.moveToFirst()
                cursor.close()
            } catch (e: Exception) {
                // update failures are ignored
            }

        }


        /**
         * update HabitLog goal value for selected uniqueID
         */
        fun updateHabitGoalValue(habitlog: HabitLog) {
            val db: SQLiteDatabase? = HMApplication.instance!!.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues!!.put("goalValue", habitlog.goalValue)
            updateValues!!.put("lastUpdateDate", habitlog.lastUpdateDate)
            updateValues!!.put("isCloudKitUpdate", habitlog.isCloudKitUpdate)
            // uniqueId must be non-null, or !! throws before any write. goalValue, lastUpdateDate
            // and isCloudKitUpdate are copied together from the log object in one statement.
            db!!.update("HabitLog", updateValues, "uniqueId = ?", arrayOf<String>(habitlog.uniqueId!!))
        }


        /**
         * update Habit skipped status for selected uniqueID
         */
        fun updateHabitSkippedStatus(uniqueId: String, skippedStatus: Int) {
            val db: SQLiteDatabase? = HMApplication.instance!!.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues?.put("skippedStatus", skippedStatus)
            db!!.update("HabitLog", updateValues, "uniqueId = ?", arrayOf<String>(uniqueId))
        }

        /**
         * This sets isArchived to 1 on matching HabitLog rows, the same write as
         * updateRemoveHistoryLog, and leaves skippedStatus unchanged.
         */
        fun updateHabitUndoSkippedStatus(uniqueId: String) {
            val db = HMApplication.instance!!.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues!!.put("isArchived", 1)
            db!!.update("HabitLog", updateValues, "uniqueId = ?", arrayOf<String>(uniqueId))
        }

        /**
         * update HabitLog wear sync status for selected uniqueID
         */
        fun updateHabitLogWearSyncsStatus(uniqueId: String, isWearSyncs: Int) {
            val db = HMApplication.instance!!.dbManager!!.getDB()
            val updateValues: ContentValues? = ContentValues()
            updateValues?.put("isWearSyncs", isWearSyncs)
            // isWearSyncs is stored exactly as given, and every HabitLog row with that uniqueId
            // receives it.
            db!!.update("HabitLog", updateValues, "uniqueId = ?", arrayOf<String>(uniqueId))
        }
    }
}
