/*
 * Writes rows into the local Habit, HabitLog, AddNote and Confetti tables by filling ContentValues
 * and inserting or updating them. Rows created from user actions take a fresh random uniqueId and
 * the flag pair isCloudKitSync 0 / isCloudKitUpdate 1. Rows that arrive from Firestore keep their
 * remote uniqueId and are written with 1 / 0 instead, as an update when the caller says the record
 * exists and as an insert otherwise. Habit and log writes are followed by HMApplication callbacks
 * (onHabitsChanged, onHabitLogsChanged, onDateChanged), so listeners learn of the change.
 * populateHabitWeigh needs its order: it inserts the habit first and only then links and inserts
 * the log under the new habit id.
 */
package com.ralvotia.habitminder.helper.dbhelper

import android.content.ContentValues
import android.util.Log
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.wear.WearDbManager
import java.util.UUID

/**
 * Stateless holder of write helpers. Each call reads the database from HMApplication at the moment
 * it runs, so nothing is cached between calls.
 */
class AddRecords {
    /**
     * Every method lives in the companion, so callers invoke them as AddRecords.method without
     * creating an instance.
     */
    companion object {

        /**
         * Writes one HabitLog row for a day under a freshly generated uniqueId. The date is
         * handed on to HMApplication.onDateChanged only when a row was inserted.
         */
        fun addHabitLogRecords(
            application: HMApplication, habit: HabitModel, selectedDate: String,
            isSkipped: Boolean, dataValue: Float, goalValue: Float, startTime: String, endTime: String,
            screenType: String
        ) {
            val database = application.dbManager.DB
            //Fill it with Data
            val values = ContentValues()
            values.put("category", habit.habitCategory)
            // client and source are fixed strings for every row built here, whatever device or
            // screen the call came from.
            values.put("client", "Android Phone")
            values.put("dataValue", dataValue)
            values.put("dateString", selectedDate)
            values.put("endTime", endTime)
            // A goalValue of 0 means the caller gave no goal, so habitGoal is used instead. For
            // "min" habits it is multiplied by 60 and for "hours" habits by 3600, except on the
            // "iDidit" screen or for System_Stand. For example, a goal of 30 min from another
            // screen is stored as 1800, while the same habit from "iDidit" stores 30. Any non-zero
            // goalValue is stored unchanged. The !! throws when habitGoal is null and goalValue is
            // 0.
            if (goalValue == 0f) {
                var goal = habit.habitGoal!!
                if (habit.unitType == "min" && !screenType.equals("iDidit") && !habit.habitId.equals(
                        "System_Stand"
                    )
                ) {
                    goal *= 60
                } else {
                    if (habit.unitType == "hours" && !screenType.equals("iDidit") && !habit.habitId.equals(
                            "System_Stand"
                        )
                    ) {
                        goal *= 3600
                    }
                }
                values.put("goalValue", goal)
            } else {
                values.put("goalValue", goalValue)
            }
            values.put("habitId", habit.habitId)
            values.put("habitName", habit.habitName)
            values.put("habitUniqueId", habit.uniqueId)
            // These health and summary columns are fixed constants here, whatever the habit holds.
            values.put("healthDataType", 0)
            values.put("healthKitSync", 0)
            // healthKitUUId is stored as the four-letter text "null", not as an SQL NULL, so a
            // query testing IS NULL will not match these rows.
            values.put("healthKitUUId", "null")
            values.put("isCloudKitSync", 0)
            // This is the same isCloudKitSync 0 / isCloudKitUpdate 1 pair that every other locally
            // created row in this class gets.
            values.put("isCloudKitUpdate", 1)
            values.put("isHealthKit", 0)
            values.put("isSummary", 0)
            values.put("isArchived", habit.isArchived)
            values.put("lastUpdateDate", selectedDate)
            // When the entry is not skipped, skippedStatus is left out of the ContentValues, so an
            // insert gives that column the table's default.
            if (isSkipped) {
                values.put("skippedStatus", 1)
            }
            values.put("source", "HabitMinder")
            values.put("startTime", startTime)
            values.put("timestamp", selectedDate)
            // A new random id is made on each call, so two inserts for the same habit and day
            // become two separate rows unless the check below redirects to an update.
            val rowUniqueID = UUID.randomUUID().toString()
            values.put("uniqueId", rowUniqueID)
            values.put("unitType", habit.unitType)
            // weeklyTimes is written only when frequencyType is exactly 1. For any other value,
            // including null, the column is left out.
            if (habit.frequencyType != null && habit.frequencyType == 1) {
                values.put("weeklyTimes", habit.frequency)
            }
            // For "iDidit" or System_Stand entries that are not skipped, the habit is kept to one
            // log per day: a new row is inserted only if none exists, and otherwise the existing
            // day is updated. A skipped entry, or one from any other screen, always inserts a new
            // row. For example, tapping "iDidit" twice on the same date inserts once and then
            // overwrites dataValue.
            if ((screenType.equals("iDidit") || habit.habitId.equals("System_Stand")) && !isSkipped) {
                // The existence check uses the habit's uniqueId and the date, not the freshly
                // generated row id. The !! throws when the habit has no uniqueId.
                if (!application.dbManager.checkHabitLogExistYesNo(
                        habit.uniqueId!!, selectedDate
                    )
                ) {
                    database!!.insert(
                        "HabitLog", null,
                        values
                    )
                } else {
                    // date() on both sides compares only the calendar day, so any time part in
                    // dateString is ignored. Every row of this habit on that day is updated, not
                    // just one. Setting isArchived to 0 makes a previously archived log for the
                    // day visible again.
                    val query =
                        ("UPDATE HabitLog SET dataValue = " + dataValue + " ,isArchived=0  WHERE date(dateString) = date(?) AND " +
                                "habitUniqueId = ?")
                    val queryArgs = arrayOf(selectedDate, habit.uniqueId!!)
                    try {
                        // rawQuery is used to run the UPDATE. The statement runs when the cursor
                        // is first moved, which is why moveToFirst comes before close. An
                        // exception from it is caught and dropped, and the method still returns
                        // without calling onDateChanged.
                        val cursor = database!!.rawQuery(query, queryArgs)
                        cursor.moveToFirst()
                        cursor.close()
                    } catch (e: java.lang.Exception) {

                    }
                    // An existing log for the day is updated in place and not sent on
                    return
                }
            } else {
                database!!.insert(
                    "HabitLog", null,
                    values
                )
            }
            // Reached only after one of the two insert branches.
            HMApplication.instance.onDateChanged(selectedDate)

        }

        /**
         * Builds the same row as the first overload, but stores the caller's uniqueId, so the
         * caller knows the id of any row this creates. It differs in three ways: skipped entries
         * also go through the one-per-day check, the update leaves isArchived as it is, and
         * onDateChanged is never called.
         */
        fun addHabitLogRecords(
            application: HMApplication, habit: HabitModel, uniqueId: String, selectedDate: String,
            isSkipped: Boolean, dataValue: Float, goalValue: Float, startTime: String, endTime: String,
            screenType: String
        ) {
            val database = application.dbManager.DB
            //Fill it with Data
            val values = ContentValues()
            values.put("category", habit.habitCategory)
            values.put("client", "Android Phone")
            values.put("dataValue", dataValue)
            values.put("dateString", selectedDate)
            values.put("endTime", endTime)
            // The goal conversion is the same as in the first overload: with a 0 goalValue, a
            // 2-hour goal from a non-"iDidit" screen is stored as 7200.
            if (goalValue == 0f) {
                var goal = habit.habitGoal!!
                if (habit.unitType == "min" && !screenType.equals("iDidit") && !habit.habitId.equals(
                        "System_Stand"
                    )
                ) {
                    goal *= 60
                } else if (habit.unitType == "hours" && !screenType.equals("iDidit") && !habit.habitId.equals(
                        "System_Stand"
                    )
                ) {
                    goal *= 3600
                }
                values.put("goalValue", goal)
            } else {
                values.put("goalValue", goalValue)
            }
            values.put("habitId", habit.habitId)
            values.put("habitName", habit.habitName)
            values.put("habitUniqueId", habit.uniqueId)
            values.put("healthDataType", 0)
            values.put("healthKitSync", 0)
            values.put("healthKitUUId", "null")
            values.put("isCloudKitSync", 0)
            values.put("isCloudKitUpdate", 1)
            values.put("isHealthKit", 0)
            values.put("isSummary", 0)
            values.put("isArchived", habit.isArchived)
            values.put("lastUpdateDate", selectedDate)
            if (isSkipped) {
                values.put("skippedStatus", 1)
            }
            values.put("source", "HabitMinder")
            values.put("startTime", startTime)
            values.put("timestamp", selectedDate)
            // The caller's id is used as given. If a row already exists for the day, the update
            // branch runs and this id is never stored.
            values.put("uniqueId", uniqueId)
            values.put("unitType", habit.unitType)
            if (habit.frequencyType != null && habit.frequencyType == 1) {
                values.put("weeklyTimes", habit.frequency)
            }
            // There is no isSkipped test here, so a skipped "iDidit" entry on a day that already
            // has a log only rewrites dataValue and leaves skippedStatus as it was.
            if (screenType.equals("iDidit") || habit.habitId.equals("System_Stand")) {
                if (!application.dbManager.checkHabitLogExistYesNo(
                        habit.uniqueId!!,
                        selectedDate
                    )
                ) {
                    database!!.insert(
                        "HabitLog", null,
                        values
                    )
                } else {
                    // Only dataValue changes; the archived state of the existing row is kept.
                    val query =
                        ("UPDATE HabitLog SET dataValue = " + dataValue + "  WHERE date(dateString) = date(?) AND " +
                                "habitUniqueId = ?")
                    val queryArgs = arrayOf(selectedDate, habit.uniqueId!!)
                    try {
                        // moveToFirst makes the UPDATE run. Exceptions are swallowed and the
                        // method ends normally.
                        val cursor = database!!.rawQuery(query, queryArgs)
                        cursor.moveToFirst()
                        cursor.close()
                    } catch (e: Exception) {

                    }
                }
            } else {
                database!!.insert(
                    "HabitLog", null,
                    values
                )
            }

        }

        /**
         * Upsert of a prepared row keyed by uniqueId. Whether the id exists is asked of
         * WearDbManager rather than of dbManager.
         */
        fun addHabitLogRecords(
            application: HMApplication,
            contentValues: ContentValues,
            uniqueId: String
        ) {
            val database = application.dbManager.DB
            if (WearDbManager.checkHabitLogIdExist(
                    uniqueId
                )
            ) {
                // The update touches only the columns present in contentValues and matches on the
                // uniqueId argument.
                database!!.update(
                    "HabitLog", contentValues, "uniqueId = ?",
                    arrayOf(uniqueId)
                )
            } else {
                // The insert stores contentValues exactly as given, so the new row's uniqueId
                // column holds whatever contentValues contains, not necessarily the uniqueId
                // argument.
                database!!.insert(
                    "HabitLog", null,
                    contentValues
                )
            }
        }

        /**
         * Despite its name, this writes a HabitLog row, built like the first addHabitLogRecords.
         * It differs in three ways: skipped entries still follow the one-per-day rule, the update
         * leaves isArchived alone, and onDateChanged is not called. The generated row id is not
         * returned.
         */
        fun addHabitRecords(
            application: HMApplication, habit: HabitModel, selectedDate: String,
            isSkipped: Boolean, dataValue: Float, goalValue: Float, startTime: String, endTime: String,
            screenType: String
        ) {
            val database = application.dbManager.DB
            //Fill it with Data
            val values = ContentValues()
            values.put("category", habit.habitCategory)
            values.put("client", "Android Phone")
            values.put("dataValue", dataValue)
            values.put("dateString", selectedDate)
            values.put("endTime", endTime)
            // The goal conversion is the same as in the other overloads: "min" is multiplied by 60
            // and "hours" by 3600, except for "iDidit" and System_Stand.
            if (goalValue == 0f) {
                var goal = habit.habitGoal!!
                if (habit.unitType == "min" && !screenType.equals("iDidit") && !habit.habitId.equals(
                        "System_Stand"
                    )
                ) {
                    goal *= 60
                } else {
                    if (habit.unitType == "hours" && !screenType.equals("iDidit") && !habit.habitId.equals(
                            "System_Stand"
                        )
                    ) {
                        goal *= 3600
                    }
                }
                values.put("goalValue", goal)
            } else {
                values.put("goalValue", goalValue)
            }
            values.put("habitId", habit.habitId)
            values.put("habitName", habit.habitName)
            values.put("habitUniqueId", habit.uniqueId)
            values.put("healthDataType", 0)
            values.put("healthKitSync", 0)
            values.put("healthKitUUId", "null")
            values.put("isCloudKitSync", 0)
            values.put("isCloudKitUpdate", 1)
            values.put("isHealthKit", 0)
            values.put("isSummary", 0)
            values.put("isArchived", habit.isArchived)
            values.put("lastUpdateDate", selectedDate)
            if (isSkipped) {
                values.put("skippedStatus", 1)
            }
            values.put("source", "HabitMinder")
            values.put("startTime", startTime)
            values.put("timestamp", selectedDate)
            // The id is generated inline and kept nowhere else. It only matters if the insert
            // branch runs.
            values.put("uniqueId", UUID.randomUUID().toString())
            values.put("unitType", habit.unitType)
            if (habit.frequencyType != null && habit.frequencyType == 1) {
                values.put("weeklyTimes", habit.frequency)
            }
            // The same day-uniqueness rule as above, here applied to skipped entries as well.
            if (screenType.equals("iDidit") || habit.habitId.equals("System_Stand")) {
                if (!application.dbManager.checkHabitLogExistYesNo(
                        habit.uniqueId!!,
                        selectedDate
                    )
                ) {
                    database!!.insert(
                        "HabitLog", null,
                        values
                    )
                } else {
                    // Sets only dataValue on every row of this habit whose dateString falls on the
                    // selected day.
                    val query =
                        ("UPDATE HabitLog SET dataValue = " + dataValue + "  WHERE date(dateString) = date(?) AND " +
                                "habitUniqueId = ?")
                    val queryArgs = arrayOf(selectedDate, habit.uniqueId!!)
                    try {
                        val cursor = database!!.rawQuery(query, queryArgs)
                        cursor.moveToFirst()
                        cursor.close()
                    } catch (e: Exception) {

                    }
                }
            } else {
                database!!.insert(
                    "HabitLog", null,
                    values
                )
            }
        }

        /**
         * Adds a new note row with a random uniqueId and the local-change flag pair. There is no
         * existence check, so repeated calls for the same habit and date add more notes.
         */
        fun addNoteRecords(application: HMApplication, noteModel: NoteModel) {
            val database = application.dbManager.DB
            //Fill it with Data
            val values = ContentValues()
            values.put("habitUniqueId", noteModel.habitUniqueId)
            values.put("noteText", noteModel.noteText)
            values.put("dateString", noteModel.datesString)
            // The note's uniqueId is generated here and not written back to noteModel, so the
            // caller cannot tell which row was created.
            values.put("uniqueId", UUID.randomUUID().toString())
            values.put("isCloudKitSync", 0)
            values.put("isCloudKitUpdate", 1)

            database!!.insert("AddNote", null, values)
        }

        /**
         * Inserts a new habit row and gives the passed model a new uniqueId. Listeners are told
         * through onHabitsChanged with a one-item list.
         */
        fun addHabitData(habit: HabitModel) {
            // Unlike the log helpers, this reads the database from HMApplication.instance rather
            // than from a passed application.
            val db = HMApplication.instance.dbManager.DB

            //Fill it with Data
            val values = ContentValues()
            values.put("allReminderTimes", habit.allReminderTimes)
            values.put("creationDate", habit.creationDate)
            values.put("currentWeight", habit.currentWeight)
            values.put("dayTime", habit.dayTime)
            values.put("frequency", habit.frequency)
            values.put("frequencyType", habit.frequencyType)
            values.put("habitCategory", habit.habitCategory)
            values.put("habitColor", habit.habitColor)
            values.put("habitGoal", habit.habitGoal)
            values.put("habitIcon", habit.habitIcon)
            values.put("habitId", habit.habitId)
            values.put("habitName", habit.habitName)
            values.put("isArchived", habit.isArchived)
            values.put("isCloudKitSync", 0)
            values.put("isCloudKitUpdate", 1)
            values.put("isHidden", habit.isHidden)
            values.put("lastUpdatedDate", habit.lastUpdatedDate)
            values.put("reminderTimes", habit.reminderTimes)
            values.put("screenType", habit.screenType)
            // sortOrder is one past the largest stored sortOrder, stored as text. A new habit
            // therefore sorts after the existing ones.
            values.put("sortOrder", "" + FetchRecords.getHabitSortOrder(HMApplication.instance))
            values.put("sound", habit.habitSound)
            values.put("unitType", habit.unitType)
            values.put("weightGoal", habit.weightGoal)

            // The id is written into the model before the insert, so after the call the caller's
            // HabitModel carries the id of the stored row.
            val rowID = UUID.randomUUID().toString()
            habit.uniqueId = rowID
            values.put("uniqueId", habit.uniqueId)

            db!!.insert("Habit", null, values)
            Log.v("@@@WWe ", " Record Inserted Sucessfully")
            val list = ArrayList<HabitModel>()
            list.add(habit)
            // The callback runs even if the insert failed, because insert's result is not checked.
            HMApplication.instance.onHabitsChanged(list, 0)
        }

        /**
         * Creates a habit and its first log in one step: the habit row is inserted, then habitLog
         * is pointed at the new habit id and inserted through populateHabitLog. The habit columns
         * are the same as in addHabitData.
         */
        fun populateHabitWeigh(habit: HabitModel, habitLog: HabitLog) {   // populat habit  Weigh
            val db = HMApplication.instance.dbManager.DB

            val values = ContentValues()
            values.put("allReminderTimes", habit.allReminderTimes)
            values.put("creationDate", habit.creationDate)
            values.put("currentWeight", habit.currentWeight)
            values.put("dayTime", habit.dayTime)
            values.put("frequency", habit.frequency)
            values.put("frequencyType", habit.frequencyType)
            values.put("habitCategory", habit.habitCategory)
            values.put("habitColor", habit.habitColor)
            values.put("habitGoal", habit.habitGoal)
            values.put("habitIcon", habit.habitIcon)
            values.put("habitId", habit.habitId)
            values.put("habitName", habit.habitName)
            values.put("isArchived", habit.isArchived)
            values.put("isCloudKitSync", 0)
            values.put("isCloudKitUpdate", 1)
            values.put("isHidden", habit.isHidden)
            values.put("lastUpdatedDate", habit.lastUpdatedDate)
            values.put("reminderTimes", habit.reminderTimes)
            values.put("screenType", habit.screenType)
            values.put("sortOrder", "" + FetchRecords.getHabitSortOrder(HMApplication.instance))
            values.put("sound", habit.habitSound)
            values.put("unitType", habit.unitType)
            values.put("weightGoal", habit.weightGoal)

            // rowID must exist before the log is linked below, which is what fixes the order of
            // these steps.
            val rowID = UUID.randomUUID().toString()
            values.put("uniqueId", rowID);
            values.put("uniqueId", rowID);
            db!!.insert("Habit", null, values)
            Log.v("@@@WWe ", " Record Inserted Sucessfully")
            // The model gets its id only after the insert, but the stored row already has the same
            // rowID from the ContentValues.
            habit.uniqueId = rowID;
            val list = ArrayList<HabitModel>()
            list.add(habit)
            HMApplication.instance.onHabitsChanged(list, 0)
            // This link has to happen before populateHabitLog, because that method copies
            // habitUniqueId into the new log row.
            habitLog.habitUniqueId = rowID
            AddRecords.populateHabitLog(habitLog)
        }

        /**
         * Inserts a HabitLog copied field by field from the model, but forces the local-change
         * flags 0 / 1 and always assigns a new uniqueId. Any uniqueId the model already had is
         * overwritten.
         */
        fun populateHabitLog(habit: HabitLog) { // populat habit Log
            val db = HMApplication.instance.dbManager.DB
            val values = ContentValues()

            //Fill it with Data
            values.put("category", habit.category)
            values.put("client", habit.client)
            values.put("dataValue", habit.dataValue)
            values.put("dateString", habit.datesString)
            values.put("endTime", habit.endTime)
            values.put("goalValue", habit.goalValue)
            values.put("habitId", habit.habitId)
            values.put("habitName", habit.habitName)
            values.put("habitUniqueId", habit.habitUniqueId)
            values.put("healthDataType", habit.healthDataType)
            values.put("healthKitSync", habit.healthKitSync)
            values.put("healthKitUUId", habit.healthKitUUId)
            values.put("isArchived", habit.isArchived)
            values.put("isCloudKitSync", 0)
            values.put("isCloudKitUpdate", 1)
            values.put("isHealthKit", habit.isHealthKit)
            values.put("isSummary", habit.isSummary)
            values.put("lastUpdateDate", habit.lastUpdateDate)
            values.put("skippedStatus", habit.skippedStatus)
            values.put("source", habit.source)
            values.put("startTime", habit.startTime)
            values.put("timestamp", habit.timestamp)

            // The new id is written back into the passed HabitLog, so callers and the listeners
            // notified below see the stored id.
            habit.uniqueId = UUID.randomUUID().toString()
            values.put("uniqueId", habit.uniqueId)
            values.put("unitType", habit.unitType)
            values.put("weeklyTimes", habit.weeklyTimes)
            db!!.insert("HabitLog", null, values)
            Log.v("@@@WWe ", " Record Inserted Sucessfully")

            // Listeners are told only about logs dated today. The insert has already happened, so
            // a null datesString throws at the !! after the row is stored.
            if (DateConvertHelper.isToday(habit.datesString!!)) {
                val list = ArrayList<HabitLog>()
                list.add(habit)
                HMApplication.instance.onHabitLogsChanged(list)
            }
        }

        //FIreStore Download Habit + HabitLog Related Entries/
        fun addFireStoreHabit(appData: HMApplication?, habit: HabitModel, isExistRecords: Boolean) {
            // Applies a habit downloaded from Firestore. The caller's isExistRecords decides
            // between an update by uniqueId and an insert under the remote uniqueId.
            // isCloudKitSync is written as 1 here.
            val db = HMApplication.instance.dbManager.DB
            val values = ContentValues()
            values.put("allReminderTimes", habit.allReminderTimes)
            values.put("creationDate", habit.creationDate)
            values.put("currentWeight", habit.currentWeight)
            values.put("dayTime", habit.dayTime)
            values.put("frequency", habit.frequency)
            values.put("frequencyType", habit.frequencyType)
            values.put("habitCategory", habit.habitCategory)
            values.put("habitColor", habit.habitColor)
            values.put("habitGoal", habit.habitGoal)

            values.put("habitId", habit.habitId)
            values.put("habitName", habit.habitName)
            values.put("isArchived", habit.isArchived)
            values.put("isCloudKitSync", 1)
            values.put("isHidden", habit.isHidden)
            // An icon whose value contains "0xf" is mapped to an icon name through
            // getIconNameByCode. The row is then marked isCloudKitUpdate 1 with today's
            // lastUpdatedDate, so the changed icon counts as a pending local change. Otherwise the
            // remote icon and lastUpdatedDate are kept with isCloudKitUpdate 0. appData is
            // dereferenced only in this branch, and the !! on habitIcon throws when the icon is
            // null.
            if (habit.habitIcon!!.contains("0xf")) {
                values.put("habitIcon", appData!!.getIconNameByCode(habit.habitIcon.toString()))
                values.put("isCloudKitUpdate", 1)
                values.put("lastUpdatedDate", DateConvertHelper.getCurrentDate())
            } else {
                values.put("habitIcon", habit.habitIcon)
                values.put("isCloudKitUpdate", 0)
                values.put("lastUpdatedDate", habit.lastUpdatedDate)
            }

            values.put("reminderTimes", habit.reminderTimes)
            values.put("screenType", habit.screenType)
            // sortOrder is stored as text, the same way addHabitData stores its computed value.
            values.put("sortOrder", habit.sortOrder.toString() + "")
            values.put("sound", habit.habitSound)
            values.put("unitType", habit.unitType)
            values.put("weightGoal", habit.weightGoal)
            // When serverTimeStamp is absent, the column is left out. An update then keeps the
            // stored value, and an insert gets the table default.
            if (habit.serverTimeStamp != null)
                values.put("serverTimeStamp", habit.serverTimeStamp.toString())

            // uniqueId goes into the values only for the insert. For an update it is used just in
            // the WHERE clause.
            if (isExistRecords) {
                db!!.update(
                    "Habit", values, "uniqueId = ?",
                    arrayOf(habit.uniqueId)
                )
            } else {
                values.put("uniqueId", habit.uniqueId)
                db!!.insert("Habit", null, values)
            }

            // Listeners are told about the habit on both branches, whether or not a row was
            // matched or inserted.
            val list = ArrayList<HabitModel>()
            list.add(habit)
            HMApplication.instance.onHabitsChanged(list, 0)

        }

        /**
         * Applies a log downloaded from Firestore as an update or an insert, keyed by its remote
         * uniqueId, with the synced flag pair 1 / 0. client, source and healthKitUUId are fixed
         * values here, not the remote ones.
         */
        fun addFireStoreHabitLog(habitlog: HabitLog, isExistRecords: Boolean) {
            val db = HMApplication.instance.dbManager.DB
            val values = ContentValues()
            values.put("category", habitlog.category)
            values.put("client", "Android Phone")
            values.put("dataValue", habitlog.dataValue)
            values.put("dateString", habitlog.datesString)
            values.put("endTime", habitlog.endTime)
            values.put("goalValue", habitlog.goalValue)
            values.put("habitId", habitlog.habitId)
            values.put("habitName", habitlog.habitName)
            values.put("habitUniqueId", habitlog.habitUniqueId)
            values.put("healthDataType", habitlog.healthDataType)
            values.put("healthKitSync", habitlog.healthKitSync)
            values.put("healthKitUUId", "null")
            values.put("isCloudKitSync", 1)
            values.put("isCloudKitUpdate", 0)
            values.put("isHealthKit", habitlog.isHealthKit)
            values.put("isSummary", habitlog.isSummary)
            values.put("isArchived", habitlog.isArchived)
            values.put("lastUpdateDate", habitlog.lastUpdateDate)
            values.put("skippedStatus", habitlog.skippedStatus)
            values.put("source", "HabitMinder")
            values.put("startTime", habitlog.startTime)
            values.put("timestamp", habitlog.timestamp)

            values.put("unitType", habitlog.unitType)
            values.put("weeklyTimes", habitlog.weeklyTimes)

            // As with habits, a missing serverTimeStamp leaves the column out of the write.
            if (habitlog.serverTimeStamp != null)
                values.put("serverTimeStamp", habitlog.serverTimeStamp.toString())


            if (isExistRecords) {
                db!!.update(
                    "HabitLog", values, "uniqueId = ?",
                    arrayOf(habitlog.uniqueId)
                )
            } else {
                values.put("uniqueId", habitlog.uniqueId)
                db!!.insert("HabitLog", null, values)
            }

            // Only logs dated today are passed to onHabitLogsChanged. Older downloads are stored
            // silently.
            if (DateConvertHelper.isToday(habitlog.datesString!!)) {
                val list = ArrayList<HabitLog>()
                list.add(habitlog)
                HMApplication.instance!!.onHabitLogsChanged(list)
            }
        }
        /**
         * Applies a note downloaded from Firestore: an update by uniqueId when isExistRecords is
         * true, otherwise an insert under the remote uniqueId. Unlike addNoteRecords, creation,
         * update, deleted and archived fields are copied, and the flags are set to 1 / 0.
         */
        fun addFireStoreNoteRecords(noteModel: NoteModel, isExistRecords: Boolean) {

            val db = HMApplication.instance.dbManager.DB
            //Fill it with Data
            val values = ContentValues()
            values.put("habitUniqueId", noteModel.habitUniqueId)
            values.put("noteText", noteModel.noteText)
            values.put("dateString", noteModel.datesString)
            values.put("creationDate",  noteModel.creationDate)
            values.put("lastUpdatedDate",  noteModel.lastUpdatedDate)
            values.put("deletedDate", noteModel.deletedDate)
            values.put("isArchived", noteModel.isArchived)
            values.put("isCloudKitSync", 1)
            values.put("isCloudKitUpdate", 0)
            if (noteModel.serverTimeStamp != null)
                values.put("serverTimeStamp", noteModel.serverTimeStamp.toString())

            if (isExistRecords) {
                db!!.update("AddNote", values, "uniqueId = ?",
                    arrayOf(noteModel.uniqueId)
                )
            } else {
                values.put("uniqueId", noteModel.uniqueId)
                db!!.insert("AddNote", null, values)
            }


        }

        /**
         * Adds a Confetti row holding only the date. There is no duplicate check, so calling twice
         * for one date stores two rows.
         */
        fun addConfetti(application: HMApplication, selectedDate: String) {
            val db = HMApplication.instance.dbManager.DB
            val values = ContentValues()
            values.put("dateString", selectedDate)
            db!!.insert("Confetti", null, values)
        }


        /**
         * Stores logs read from Health Connect. New logs are inserted through populateHabitLog with
         * their Health Connect id in the healthKitUUId column; with isUpdate, the logs found by
         * uniqueId get the value, times and cloud flags that were read again.
         */
        fun saveHabitLogs(habitLogs: List<HabitLog>, application: HMApplication, isUpdate: Boolean) {
            val db = application.dbManager.getDB()
            for (habitLog in habitLogs) {
                // With isUpdate, only these five columns change on the row whose uniqueId matches.
                // Other columns, such as the goal or skippedStatus, are kept.
                if (isUpdate) {
                    val values = ContentValues()
                    values.put("dataValue", habitLog.dataValue)
                    values.put("timestamp", habitLog.timestamp)
                    values.put("lastUpdateDate", habitLog.lastUpdateDate)
                    values.put("isCloudKitSync", habitLog.isCloudKitSync)
                    values.put("isCloudKitUpdate", habitLog.isCloudKitUpdate)
                    db.update("HabitLog", values, "uniqueId = ?", arrayOf(habitLog.uniqueId))
                } else {
                    // The Health Connect id must be copied before populateHabitLog runs. That
                    // method then replaces each log's uniqueId with a new random id, and notifies
                    // listeners for logs dated today.
                    habitLog.healthKitUUId = habitLog.healthConnectUUID
                    populateHabitLog(habitLog)
                }
            }
        }

    }

}
