/*
 * Reports whether the AddNote table holds a non-archived note for a given habit on a given day,
 * using the app's shared database handle.
 */
package com.ralvotia.habitminder.helper.dbhelper

import com.ralvotia.habitminder.util.HMApplication

class IsExistRecords {
    companion object {
        fun isExistNoteDetails(application: HMApplication, dateString: String, habitUniqueId: String): Boolean {
            val db = application.dbManager.DB
            var selectQuery: String = ""
            // date() on both sides keeps only the calendar day, so a stored value with a time part
            // still matches any dateString on that same date.
            selectQuery = "SELECT * from AddNote WHERE habitUniqueId= ? and isArchived=" + 0 + " and date(dateString) = date(?);";

            val cursor = db!!.rawQuery(selectQuery, arrayOf(habitUniqueId, dateString))

            if (cursor != null && cursor.count > 0) {
                cursor.close()
                return true
            }

            cursor?.close()
            return false
        }
    }
}
