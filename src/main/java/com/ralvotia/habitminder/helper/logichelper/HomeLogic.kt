package com.ralvotia.habitminder.helper.logichelper

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.util.HMApplication

class HomeLogic {

    companion object {

    /**
     * The home list's row order: habit uniqueIds plus the markers "1" and "2" for the completed
     * and skipped header rows (kept in step by HomeListRefresher).
     */
    var homeList: ArrayList<String> = ArrayList()

    /**
     * Returns at most one identifier per habit: those with a non-archived skipped log in the
     * period. Daily habits match on the dateString day. Weekly and monthly habits match on
     * timestamp, and both range ends are included.
     */
    fun getSkippedHabitIdentifiers(application : HMApplication, selectedDate: String, habitList : ArrayList<HabitModel>) : ArrayList<String>? {
        val skippedHabitList = ArrayList<String>()
        for (habit in habitList)
        {
            var query : String = ""
            var queryArgs : Array<String>? = null
            // frequency types: 0 = daily, 1 = weekly, 2 = monthly
            if (habit.frequencyType != null && habit.frequencyType == 0)
            {
                query = "Select * from HabitLog WHERE date(dateString) = " + "date(?) AND " +
                        "habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 "
                queryArgs = arrayOf<String>(selectedDate, habit.uniqueId!!)
            }

            if (habit.frequencyType != null && habit.frequencyType == 1)
            {
                val startOfWeek: String = DateConvertHelper.startOfWeekDate(application, selectedDate)!!
                val endOfWeek: String = DateConvertHelper.endOfWeekDate(application, selectedDate)!!

                query = "Select * from HabitLog WHERE date(timestamp) >= " + "date(?)" + " AND " +
                        "date(timestamp) <= " + "date(?) AND " +
                        "habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 "
                queryArgs = arrayOf<String>(startOfWeek, endOfWeek, habit.uniqueId!!)
            }

            if (habit.frequencyType != null && habit.frequencyType == 2)
            {
                val startOfMonth: String = DateConvertHelper.startOfMonth(selectedDate)!!
                val endOfMonth: String = DateConvertHelper.endOfMonth(selectedDate)!!

                query = "Select * from HabitLog WHERE date(timestamp) >= " + "date(?)" + " AND " +
                        "date(timestamp) <= " + "date(?) AND " +
                        "habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 "
                queryArgs = arrayOf<String>(startOfMonth, endOfMonth, habit.uniqueId!!)
            }

            val db: SQLiteDatabase = application.dbManager!!.getDB()!!
            val cursor: Cursor? = db.rawQuery(query, queryArgs)
            // Only the existence of a row matters, so just the first row is read.
            if (cursor != null && cursor.getCount() > 0) {
                //move to the first row in cursor
                cursor.moveToFirst()
                skippedHabitList.add(cursor.getString(cursor.getColumnIndex("habitUniqueId")))
            }
            cursor?.close()
        }
        return skippedHabitList
    }

    fun getHabitDataForIdentifiers(application : HMApplication, selectedDate: String, habitList : ArrayList<HabitModel>) : HashMap<String, HabitLog>? {
        val habitLogLsit: HashMap<String, HabitLog> = HashMap<String, HabitLog>()
        for (habit: HabitModel in habitList)
        {
            var query : String = ""

            // Grouping by habit and day gives at most one row. It holds the sum of the day's
            // dataValue and the average goalValue, with skipped and archived logs left out. For
            // example, logs of 3 and 2 with goal 8 give sum 5 and avg 8.
            query = "Select sum(dataValue), avg(goalValue),habitUniqueId,dateString from HabitLog WHERE date(dateString) = " + "date(?) AND " +
            "habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 group by habitUniqueId, date(dateString) order by timestamp"

            val db: SQLiteDatabase = application.dbManager!!.getDB()!!
            val cursor: Cursor? = db.rawQuery(query, arrayOf<String>(selectedDate, habit.uniqueId!!))
            if (cursor != null && cursor.getCount() > 0) {
                //move to the first row in cursor
                cursor.moveToFirst()
                val hLog = HabitLog()
                hLog.habitUniqueId = cursor.getString(cursor.getColumnIndex("habitUniqueId"))
                hLog.datesString = cursor.getString(cursor.getColumnIndex("dateString"))
                hLog.sum = cursor.getFloat(0)
                hLog.avg = cursor.getFloat(1)
                // Keyed by habit identifier. Habits with no logs that day are absent from the map
                // rather than mapped to zero.
                habitLogLsit[hLog.habitUniqueId!!] = hLog
            }
            cursor?.close()
        }

        return habitLogLsit
    }



    fun getLastWeightLogTillDate(habitUniqueId: String, selectedDate: String) : HabitLog?
    {
        // Picks the most recent non-skipped, non-archived log at or before the end of the selected
        // day. datetime keeps the time part, so entries made later that day still count.
        val query : String = "Select dataValue,goalValue,habitUniqueId,dateString from HabitLog WHERE datetime(timestamp) <= " + "datetime(?) AND " +
                "habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0  order by timestamp desc limit 1"
        val endOfDay: String = DateConvertHelper.endOfDay(selectedDate).toString()

        val db: SQLiteDatabase = HMApplication.instance!!.dbManager!!.getDB()!!
        val cursor: Cursor? = db.rawQuery(query, arrayOf<String>(endOfDay, habitUniqueId))
        if (cursor != null && cursor.getCount() > 0) {
            //move to the first row in cursor
            cursor.moveToFirst()
            val hLog = HabitLog()
            hLog.habitUniqueId = cursor.getString(cursor.getColumnIndex("habitUniqueId"))
            hLog.datesString = cursor.getString(cursor.getColumnIndex("dateString"))
            // Both sum and avg take column 0, the logged dataValue.
            hLog.sum = cursor.getFloat(0)
            hLog.avg = cursor.getFloat(0)
            cursor.close()
            return hLog
        }
        cursor?.close()
        return null
    }

}

}
