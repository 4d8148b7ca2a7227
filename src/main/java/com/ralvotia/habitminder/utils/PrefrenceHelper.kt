/*
 * Reads and writes two settings, the habit sort order and the first day of the week, in the
 * SharedPreferences that HMApplication.getSharedPref returns. Each setter and its getter share one
 * fixed key, so renaming a key loses the stored value.
 */
package com.ralvotia.habitminder.utils

import android.content.SharedPreferences

class PrefrenceHelper {

    companion object {


        fun setHabitOrderByName(application: HMApplication, isByName: Boolean) {
            val prefrence: SharedPreferences = application.getSharedPref()
            val editor = prefrence.edit()
            editor.putBoolean("sortorder", isByName)
            // apply queues an asynchronous write, and the following commit writes the same edit
            // synchronously; commit's boolean result is ignored.
            editor.apply()
            editor.commit()
        }

        fun getHabitOrderByName(application: HMApplication) : Boolean{
            val prefrence: SharedPreferences = application.getSharedPref()
            // Returns false when no sort order has been stored yet.
            return prefrence.getBoolean("sortorder", false)
        }

        fun setFirstDayofWeek(application: HMApplication, day: Int) {
            val prefrence: SharedPreferences = application.getSharedPref()
            val editor = prefrence.edit()
            editor.putInt("firstdayofweek", day)
            editor.apply()
            editor.commit()
        }

        fun getFirstDayofWeek(application: HMApplication) : Int{
            val prefrence: SharedPreferences = application.getSharedPref()
            // Returns 1 when no day has been stored yet.
            return prefrence.getInt("firstdayofweek", 1)
        }



    }
}
