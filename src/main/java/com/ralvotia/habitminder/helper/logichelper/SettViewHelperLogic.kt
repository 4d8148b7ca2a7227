/*
 * Builds a CSV export of every non-archived habit, with its logs and notes, into a fixed file
 * under the external storage root. exportToCSV drives the work: it loads habits through
 * getAllActiveHabitsForCSVExport, then for each habit loads its logs and notes through the other
 * two query helpers. Each numeric value is formatted by getAmountString. Logs arrive sorted by
 * timestamp and notes by date, and both lists are walked in step, so each note is either attached
 * to a log row or written as a row of its own. Failures inside the writing block are logged and
 * reported with a toast rather than rethrown.
 */
package com.ralvotia.habitminder.helper.logichelper

import android.database.Cursor
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.helper.utils.CSVWriter
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import java.io.File
import java.io.FileWriter

/**
 * Holds only companion functions, so callers use it without an instance and no state survives
 * between exports.
 */
class SettViewHelperLogic {
    companion object {
        /**
         * Each log row has eight columns: habit name, amount, date, time, percent of goal, day
         * total, goal and note text. Note-only rows leave the value columns empty. Habits appear
         * in the order chosen by the name-ordering preference.
         */
        fun exportToCSV(app: HMApplication) {
            // Runs before the try block, so a failure while querying habits reaches the caller
            // instead of producing the toast.
            val habits = getAllActiveHabitsForCSVExport(app)
            // The folder sits at the shared storage root. The result of mkdirs is ignored, so a
            // folder that cannot be created only shows up when createNewFile throws and the catch
            // below runs.
            val exportDir = File(Environment.getExternalStorageDirectory(), "/CSV/")

            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }

            // The name is fixed, so each export replaces the previous contents: FileWriter
            // truncates an existing file, and createNewFile just returns false when the file
            // already exists.
            val file = File(exportDir, "habitminder-logs.csv")
            try {
                file.createNewFile()
                val csvWrite = CSVWriter(FileWriter(file))
                try {
                // The header comes from a string array resource, so nothing here checks its column
                // count against the eight-value rows written below.
                val columns = app.resources.getStringArray(R.array.export_csv)
                csvWrite.writeRow(columns)

                for (habit in habits) {
                    // Logs come ordered by timestamp, and the day grouping below depends on rows
                    // from one day following each other.
                    val logs = getAllActiveHabitLogsForCSVExport(app, habit.uniqueId!!)
                    // Running total of dataValue for the current day; it restarts whenever a log's
                    // datesString differs from pivotDate.
                    var habitValue: Float = 0f

                    val habitName = habit.habitName!!
                    var pivotDate: String? = null
                    // Set on the first log of each day, so only that log tries to pick up a note
                    // whose datesString matches the day exactly.
                    var flag = false
                    // Null when the habit has no notes. Otherwise it is a mutable list consumed
                    // from the front as notes are written, so its head is always the earliest
                    // unwritten note.
                    val allNotes = getNotes(app, habit.uniqueId!!)
                    var currentNote: NoteModel? = null
                    for (hlog in logs) {
                        var amountStringFormat: String = ""
                        var habitDate: String = ""
                        var habitTime: String = ""
                        var goalAmount: String = ""
                        var goalValue: Float = 0F
                        var noteText: String = ""
                        // The !! here and on the fields below throw on null columns. The outer
                        // catch then ends the export with the toast, and the rows already written
                        // stay in the file.
                        val amountValue: Float = hlog.dataValue!!
                        amountStringFormat = getAmountString(app, habit, amountValue)
                        val cdate = hlog.timestamp!!
                        habitDate = DateConvertHelper.getDateMMDDYYYYFormat(cdate)!!
                        habitTime = DateConvertHelper.getHHMMAMPMFormat(cdate)!!
                        goalValue = hlog.goalValue!!
                        goalAmount = getAmountString(app, habit, goalValue)
                        val hdate = hlog.datesString
                        // Example: logs of 200 and 300 with the same datesString give habitValue
                        // 200 on the first row and 500 on the second. A log on the next day
                        // restarts the total at its own amount.
                        if (pivotDate == null || !pivotDate.equals(hdate)) {
                            habitValue = amountValue
                            pivotDate = hdate
                            flag = true
                        } else {
                            habitValue += amountValue
                        }

                        if (flag) {
                            // Only the head note is inspected, and the match is plain string
                            // equality on datesString, not a same-day comparison.
                            if (allNotes != null && allNotes.size > 0) {
                                val f = allNotes.first()
                                if (f.datesString.equals(hdate)) {
                                    currentNote = f
                                }
                            }
                            // Cleared at once, so later logs of the same day skip the exact-match
                            // check and go to the scan below.
                            flag = false
                        }

                        if (currentNote != null) {
                            val cText = currentNote?.noteText
                            // Concatenating with an empty string turns a null note text into the
                            // literal text "null" rather than an empty cell.
                            noteText = cText + ""
                            // Removing the head keeps allNotes in step with the copy iterated
                            // below and stops the same note being attached twice.
                            allNotes!!.removeAt(0)
                            currentNote = null
                        } else {
                            if (allNotes != null && allNotes.size > 0) {
                                var index = 0
                                // iterate over a copy, notes are consumed from the front of allNotes
                                for (f in allNotes.toList()) {
                                    index++
                                    Log.d("HabitMinder", "Index: " + index)
                                    val first = allNotes.first()
                                    val allNoteDate = first.datesString!!
                                    val allNoteDateFormatted = DateConvertHelper.getDateMMDDYYYYFormat(allNoteDate)
                                    // Compares the note's day with this log's day through
                                    // DateConvertHelper.startOfDay, so time of day is ignored. A
                                    // result of zero or less means the note falls on or before the
                                    // log's day.
                                    val nmfmd = DateConvertHelper.startOfDay(first.datesString!!).compareTo(DateConvertHelper.startOfDay(cdate))
                                    if (nmfmd <= 0) {
                                        // notes up to this log's day get their own row
                                        val dateMMDDYYYYFormat = DateConvertHelper.getDateMMDDYYYYFormat(first.datesString!!)
                                        val hhmmampmFormat = DateConvertHelper.getHHMMAMPMFormat(first.datesString!!)
                                        // Notes on the log's own day also land here when their
                                        // datesString is not string-equal to the log's, so they
                                        // appear as separate rows ahead of the log row.
                                        csvWrite.writeRow(arrayOf(habitName, "", dateMMDDYYYYFormat, hhmmampmFormat, "", "", "", f.noteText + ""))
                                        allNotes.removeAt(0)
                                    } else {
                                        // The first note past the log's day stops the scan. It is
                                        // attached only if its datesString equals hdate; otherwise
                                        // it stays for a later log or for the trailing loop.
                                        val nextNote = allNotes.first()
                                        if (nextNote.datesString.equals(hdate)) {
                                            currentNote = nextNote
                                            noteText = currentNote.noteText + ""
                                            allNotes.removeAt(0)
                                            currentNote = null
                                        }
                                        break
                                    }
                                }
                            }
                        }

                        // write habit log in CSV file
                        if (habit.habitId.equals(app.resources.getString(R.string.str_habit_id_weight))) {
                            // Weight logs are exported as single readings, so the percent, day
                            // total and goal columns stay empty.
                            csvWrite.writeRow(arrayOf(habitName, amountStringFormat, habitDate, habitTime, "", "", "", noteText))
                        } else {
                            // Percent of goal uses the running day total, not the single log's
                            // amount: 500 against a goal of 2000 gives a percent of 25. The
                            // division is floating point, so a zero goal does not throw at this
                            // step.
                            val givenWaterPerCent = habitValue.toDouble().times(100).div(goalValue)
                            val goalAchivedPerCent = WaterUtility.roundUp(givenWaterPerCent, 2).toString()
                            // The day total is formatted in the habit's unit, the same way as the
                            // per-log amount.
                            val goalAchivedString = getAmountString(app, habit, habitValue)
                            csvWrite.writeRow(arrayOf(habitName, amountStringFormat, habitDate, habitTime, goalAchivedPerCent + "%", goalAchivedString, goalAmount.toString(), noteText))
                        }
                    }

                    // notes dated after the last log's day get their own rows
                    if (logs.size > 0 && allNotes != null) {
                        // Notes that were matched or written earlier were removed from allNotes,
                        // so only unconsumed notes remain here.
                        for (note in allNotes) {
                            val dateMMDDYYYYFormat = DateConvertHelper.getDateMMDDYYYYFormat(note.datesString!!)
                            val hhmmampmFormat = DateConvertHelper.getHHMMAMPMFormat(note.datesString!!)
                            csvWrite.writeRow(arrayOf(habitName, "", dateMMDDYYYYFormat, hhmmampmFormat, "", "", "", note.noteText + ""))
                        }
                    }

                    // habits without logs still export their notes
                    if (logs.size == 0) {
                        // A fresh query is made here; the allNotes list fetched above is not used
                        // because the log loop never ran.
                        val habitNotes = getNotes(app, habit.uniqueId!!)
                        if (habitNotes != null) {
                            // Iterating a copy while removing from habitNotes keeps first and note
                            // pointing at the same element, as in the loop over allNotes.
                            for (note in habitNotes.toList()) {
                                val first = habitNotes.first()
                                val dateMMDDYYYYFormat = DateConvertHelper.getDateMMDDYYYYFormat(first.datesString!!)
                                val hhmmampmFormat = DateConvertHelper.getHHMMAMPMFormat(first.datesString!!)
                                csvWrite.writeRow(arrayOf(habitName, "", dateMMDDYYYYFormat, hhmmampmFormat, "", "", "", note.noteText))
                                habitNotes.removeAt(0)
                            }
                        }
                    }
                }
                } finally {
                    // Closing in finally flushes what was written even when a row fails part way.
                    csvWrite.close()
                }
            } catch (sqlEx: Exception) {
                // Catches every Exception, including the NullPointerException from the !!
                // operators, so one bad row ends the whole export.
                Log.d("HabitMinder Exception", sqlEx.message)
                Toast.makeText(app, "Error, file saving failed", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Returns an empty list when no habit has isArchived=0. The ORDER BY clause depends on the
         * PrefrenceHelper name-ordering flag, and that order carries straight into the CSV.
         */
        private fun getAllActiveHabitsForCSVExport(app: HMApplication): ArrayList<HabitModel> {
            val habitList: ArrayList<HabitModel> = ArrayList()
            var cursor: Cursor
            val db = app.dbManager.DB

            var SELECT_SQL = ""
            if (PrefrenceHelper.getHabitOrderByName(app)) {
                SELECT_SQL = "SELECT * from Habit WHERE isArchived=0 order by habitName"
            } else {
                SELECT_SQL = "SELECT * from Habit WHERE isArchived=0 order by sortOrder+0"  // add +0 to handle char 1,2,3 as well as int 4 ,5, 6.. etc
            }
            cursor = db!!.rawQuery(SELECT_SQL, null)
            if (cursor != null) {
                if (cursor.count > 0) {
                    // Columns are read by name, so each one read below must exist in the Habit
                    // table.
                    cursor!!.moveToFirst()
                    do {
                        val habitData = HabitModel()
                        habitData.allReminderTimes = cursor!!.getString(cursor.getColumnIndex("allReminderTimes"))
                        habitData.creationDate = cursor!!.getString(cursor.getColumnIndex("creationDate"))
                        habitData.currentWeight = cursor!!.getFloat(cursor.getColumnIndex("currentWeight"))
                        habitData.dayTime = cursor!!.getInt(cursor.getColumnIndex("dayTime"))
                        habitData.deleteDate = cursor!!.getString(cursor.getColumnIndex("deleteDate"))
                        habitData.frequency = cursor!!.getString(cursor.getColumnIndex("frequency"))
                        habitData.frequencyType = cursor!!.getInt(cursor.getColumnIndex("frequencyType"))

                        habitData.habitCategory = cursor!!.getString(cursor.getColumnIndex("habitCategory"))
                        habitData.habitColor = cursor!!.getString(cursor.getColumnIndex("habitColor"))
                        habitData.habitGoal = cursor!!.getFloat(cursor.getColumnIndex("habitGoal"))
                        habitData.habitIcon = cursor!!.getString(cursor.getColumnIndex("habitIcon"))
                        habitData.habitId = cursor!!.getString(cursor.getColumnIndex("habitId"))
                        habitData.habitName = cursor!!.getString(cursor.getColumnIndex("habitName"))

                        habitData.archived = cursor!!.getInt(cursor.getColumnIndex("isArchived"))
                        habitData.cloudKitSync = cursor!!.getInt(cursor.getColumnIndex("isCloudKitSync"))
                        habitData.cloudKitUpdate = cursor!!.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                        habitData.hidden = cursor!!.getInt(cursor.getColumnIndex("isHidden"))

                        habitData.lastUpdatedDate = cursor!!.getString(cursor.getColumnIndex("lastUpdatedDate"))
                        habitData.reminderTimes = cursor!!.getString(cursor.getColumnIndex("reminderTimes"))
                        habitData.screenType = cursor!!.getString(cursor.getColumnIndex("screenType"))
                        habitData.sortOrder = cursor!!.getString(cursor.getColumnIndex("sortOrder"))
                        habitData.habitSound = cursor!!.getString(cursor.getColumnIndex("sound"))
                        habitData.uniqueId = cursor!!.getString(cursor.getColumnIndex("uniqueId"))
                        habitData.unitType = cursor!!.getString(cursor.getColumnIndex("unitType"))
                        habitData.weightGoal = cursor!!.getFloat(cursor.getColumnIndex("weightGoal"))
                        habitList.add(habitData)
                    } while (cursor!!.moveToNext())
                }
                // The cursor is closed only after the loop, because it must stay open while every
                // row is copied into a HabitModel.
                cursor.close()
            }
            return habitList
        }

        /**
         * Returns the non-archived logs of one habit, ordered by timestamp. The habit's uniqueId
         * is bound as a query argument rather than concatenated into the SQL.
         */
        private fun getAllActiveHabitLogsForCSVExport(app: HMApplication, habitUniqueId: String): ArrayList<HabitLog> {
            val hablogList = ArrayList<HabitLog>()
            var cursor: Cursor
            val db = app.dbManager.DB
            val SELECT_SQL = "SELECT * from HabitLog WHERE isArchived=0 AND habitUniqueId=? order by timestamp"
            cursor = db!!.rawQuery(SELECT_SQL, arrayOf(habitUniqueId))
            if (cursor != null) {
                if (cursor.count > 0) {
                    cursor!!.moveToFirst()
                    do {
                        val hlog = HabitLog()
                        hlog.category = cursor.getString(cursor.getColumnIndex("category"))
                        hlog.client = cursor.getString(cursor.getColumnIndex("client"))
                        hlog.dataValue = cursor.getFloat(cursor.getColumnIndex("dataValue"))
                        // The table column is dateString but the model field is datesString.
                        // exportToCSV groups logs by this value and compares it with note dates.
                        hlog.datesString = cursor.getString(cursor.getColumnIndex("dateString"))
                        hlog.endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                        hlog.goalValue = cursor.getFloat(cursor.getColumnIndex("goalValue"))
                        hlog.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                        hlog.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
                        hlog.habitUniqueId = cursor.getString(cursor.getColumnIndex("habitUniqueId"))
                        hlog.healthDataType = cursor.getInt(cursor.getColumnIndex("healthDataType"))

                        hlog.healthKitSync = cursor.getInt(cursor.getColumnIndex("healthKitSync"))
                        hlog.healthKitUUId = cursor.getString(cursor.getColumnIndex("healthKitUUId"))
                        hlog.isArchived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                        hlog.isCloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                        hlog.isCloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                        hlog.isHealthKit = cursor.getInt(cursor.getColumnIndex("isHealthKit"))
                        hlog.isSummary = cursor.getInt(cursor.getColumnIndex("isSummary"))

                        hlog.lastUpdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"))
                        hlog.skippedStatus = cursor.getInt(cursor.getColumnIndex("skippedStatus"))
                        hlog.source = cursor.getString(cursor.getColumnIndex("source"))
                        hlog.startTime = cursor.getString(cursor.getColumnIndex("startTime"))
                        // timestamp supplies the exported date and time columns and the day used
                        // when comparing against notes.
                        hlog.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                        hlog.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                        hlog.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                        hlog.weeklyTimes = cursor.getString(cursor.getColumnIndex("weeklyTimes"))
                        hablogList.add(hlog)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            return hablogList
        }

        /**
         * Returns null, not an empty list, when the habit has no notes, which is why the export
         * checks for null first. The list is mutable because exportToCSV removes notes from the
         * front as it writes them, which relies on the ascending dateString order.
         */
        private fun getNotes(app: HMApplication, habitUniqueId: String): ArrayList<NoteModel>? {
            var allNotes: ArrayList<NoteModel>? = null
            var cursor: Cursor
            val db = app.dbManager.DB
            val SELECT_SQL = "SELECT * from AddNote WHERE isArchived=0 AND habitUniqueId=? order by dateString"
            cursor = db!!.rawQuery(SELECT_SQL, arrayOf(habitUniqueId))
            if (cursor != null) {
                if (cursor.count > 0) {
                    allNotes = ArrayList()
                    cursor!!.moveToFirst()
                    do {
                        val anote = NoteModel()
                        anote.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                        anote.datesString = cursor.getString(cursor.getColumnIndex("dateString"))
                        anote.archived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                        anote.noteText = cursor.getString(cursor.getColumnIndex("noteText"))
                        allNotes.add(anote)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            return allNotes
        }

        /**
         * Formats a raw value according to the habit's unitType. The nullable equals returns false
         * for a null unitType, so null and unknown units fall through to the final branch.
         */
        private fun getAmountString(app: HMApplication, habit: HabitModel, dataValue:Float): String {
            var amountStringFormat = ""
            if (habit.unitType.equals("count")) {
                // Truncates toward zero: 3.7 becomes "3".
                amountStringFormat =  "" + dataValue.toInt()

            } else if (habit.unitType.equals("min")) {
                val stringFormat = habit.unitType
                // The arithmetic treats dataValue as seconds. For 150, minutes/60 is 2 and the
                // remainder is 30, so the text is "2m30s"; 120 leaves no remainder and gives
                // "2min".
                val minutes = dataValue.toInt()
                val seconds = WaterUtility.roundUp((dataValue % 60).toDouble(), 2)
                if (seconds.toFloat() != 0.0f)
                    amountStringFormat =  "${minutes/60}m${seconds.toInt()}" + "s"
                else
                    amountStringFormat =  "${minutes/60}" + stringFormat

            } else if (habit.unitType.equals("steps")) {
                amountStringFormat =
                    Utility.getFormatedNumber(dataValue.toInt())

            } else if (habit.unitType.equals("hours")) {
                val stringFormat = habit.unitType
                val intVal = dataValue.toDouble()
                // The remainder after whole hours decides the layout. 5400 leaves 1800, so hour is
                // 1, min is 30 and the text is "1h30m"; 1800 is below 3600 and gives "0h30m"; 7200
                // leaves nothing and gives "2hours".
                val seconds = intVal % 3600.0
                var minString = ""
                if (WaterUtility.roundUp(seconds, 2).toFloat() != 0.0f) {

                    // Exactly 3600 never reaches this test because its remainder is zero, so it
                    // becomes "1hours".
                    if (dataValue > 3600) {
                        val hour = (dataValue / 3600).toInt()
                        val min = (dataValue.toInt() - hour * 3600) / 60

                        minString =  hour.toString() + "h" + min.toString() + "m"
                    } else {
                        val min = (dataValue / 60).toInt()
                        minString = "0h" + min.toString() + "m"
                    }

                } else {
                    minString = (dataValue / 3600).toInt().toString() + stringFormat
                }

                amountStringFormat = minString.toString()
            } else if (habit.unitType.equals("oz") || habit.unitType.equals("US oz") || habit.unitType.equals("UK oz") || habit.unitType.equals("ml") || habit.unitType.equals("L")) {
                var stringFormat = habit.unitType.orEmpty()
                // A plain "oz" unit is replaced by the unit name from resources, and "L" is
                // handled as "ml", before the value reaches WaterUtility.
                if (stringFormat == "oz") {
                    stringFormat = app.resources.getString(R.string.str_hydrate_unit_usoz)
                }

                if (stringFormat == "L") {
                    stringFormat = "ml"
                }

                // WaterUtility supplies the short suffix, converts the raw value into the chosen
                // unit and formats the number; the result is the number followed by the suffix.
                val waterUnitStr = WaterUtility.unitShortFormForWater(stringFormat)
                val waterValue = WaterUtility.usOZToWaterUnit(dataValue.toDouble(), stringFormat)
                val strWaterValue = WaterUtility.formatValue(waterValue.toFloat(), stringFormat)

                amountStringFormat = strWaterValue + waterUnitStr
            } else if (habit.unitType.equals("lbs") || habit.unitType.equals("kg")) {
                val stringFormat = habit.unitType.orEmpty()

                var waterValue = dataValue
                // Only kg converts the value; lbs keeps it unchanged. Both are rounded to one
                // decimal and suffixed with the unit name.
                if (habit.unitType.equals("kg")) {
                    waterValue = WaterUtility.convertLBSToKG(dataValue)
                }

                val ff = WaterUtility.roundUp(waterValue.toDouble(), 1)
                amountStringFormat = ff.toString() + stringFormat
            } else if (habit.unitType.equals("kcal")) {
                val stringFormat = habit.unitType.orEmpty()

                // Rounded to two decimals and suffixed with "kcal".
                val amt = WaterUtility.roundUp(dataValue.toDouble(), 2)
                amountStringFormat = amt.toString() + stringFormat
            } else {
                // Any other unit is truncated to an integer with no unit suffix.
                val amount = dataValue.toInt()
                amountStringFormat = amount.toString()

            }
            return amountStringFormat
        }
    }
}
