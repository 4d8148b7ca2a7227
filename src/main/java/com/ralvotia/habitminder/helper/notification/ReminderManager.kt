/*
 * Builds the habit reminder alarms and registers them with AlarmManager as broadcasts to
 * ReminderReceiver. scheduleNotificationForHabits works on a new thread. It sorts the active
 * habits into completed, skipped and remaining for a date, and turns their reminder settings into
 * NotificationModel objects with a random text and time. It then cancels the alarms whose request
 * codes the previous run saved, schedules the new list with request codes counting up from 2000,
 * and saves those codes to preferences. scheduleNotification turns one model into a repeating
 * alarm, and scheduleNotificationTimer sets a separate eight-hour repeating alarm under request
 * code 1001. Because cancelAllNotification depends on the saved code list, it must read that list
 * before the new one overwrites it.
 */
package com.ralvotia.habitminder.helper.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.logichelper.HomeLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.model.NotificationModel
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.jsonmodel.HabitData
import com.ralvotia.habitminder.util.HMApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/**
 * Holds no instance state; every member sits in the companion object, so callers use
 * ReminderManager.scheduleNotificationForHabits and the others without creating an instance.
 */
class ReminderManager {

    /**
     * In expression position ReminderManager names this companion object, so
     * synchronized(ReminderManager) in scheduleNotificationForHabits locks on it.
     */
    companion object {

        // is the reminder being scheduled in any session now
        @Volatile
        private var isScheduleInProcess: Boolean = false


        // For schedule reminders of habit for particular actual date
        fun scheduleNotificationForHabits(
            application: HMApplication,
            selectedDate: String
        ) {
            // create the thread for reminder schedule
            Thread(Runnable {
                // Test-and-set under the lock lets only one run proceed at a time. A call made
                // while another run is active does nothing at all: its selectedDate is dropped,
                // not queued, so the alarms reflect whichever run last finished. The flag is
                // volatile, so the reset in the finally block is seen by the next thread that
                // checks it.
                val canSchedule = synchronized(ReminderManager) {
                    if (isScheduleInProcess) false else {
                        isScheduleInProcess = true
                        true
                    }
                }
                // The try/finally clears the flag even when a !! or a database call throws, so one
                // failed run cannot block every later one. A throw before the cancel step leaves
                // the previous alarms untouched and schedules nothing new.
                if (canSchedule) {
                    try {
                    // Get the completed habit of today
                    val arrCompletedHabit = ArrayList<HabitModel>()
                    // Get skipped habit of today
                    val arrSkippedHabit = ArrayList<HabitModel>()
                    // Get remaining habit of today
                    val arrRemainingHabit = ArrayList<HabitModel>()

                    // The habits come back in the order named by the stored preference, and that
                    // order decides the order of notificationList and so which request code from
                    // 2000 upward each alarm gets.
                    val arrHabits =
                        FetchRecords.getAllActiveHabits(
                            application,
                            PrefrenceHelper.getHabitOrderByName(application)
                        )
                    // Called before the second loop, where fetchHabitsReminderText reads
                    // app.getReminderValues for each habit, so the per-habit texts are loaded
                    // first.
                    application.loadReminderValues()
                    // The early return first cancels the alarms set by an earlier run.
                    if (arrHabits!!.size <= 0) {
                        // Return because has no habit available
                        cancelAllNotification(application)
                        isScheduleInProcess = false
                        return@Runnable
                    }

                    // find skipped identifiers
                    val skippedIdentifiers =
                        HomeLogic.getSkippedHabitIdentifiers(application, selectedDate, arrHabits)!!
                    // Find completed identifiers using habit log for particular actual date
                    val copmletedIdentifiers =
                        HomeLogic.getHabitDataForIdentifiers(application, selectedDate, arrHabits)!!


                    // First pass: each habit goes into at most one of the three lists. A skip is
                    // checked first, so a skipped habit is never also counted as completed. A
                    // frequencyType other than 0, 1 or 2 puts the habit in no list, and the second
                    // loop sets no reminder for it either.
                    for (i in 0 until arrHabits.size) {
                        val habitIdentifier: String
                        habitIdentifier = arrHabits[i].uniqueId!!

                        // Skipping outranks any logged progress for the same date.
                        if (skippedIdentifiers.contains(habitIdentifier)) {
                            // Lets add skipped habit id here as it's skipped today

                            arrSkippedHabit.add(arrHabits[i])

                        } else if (arrHabits[i].frequencyType == 0) {

                            // No log data for this identifier means nothing was recorded on
                            // selectedDate, so the habit counts as remaining.
                            val identfierData = copmletedIdentifiers[habitIdentifier]
                            if (identfierData != null) {
                                val sumValue = identfierData.sum
                                var avgValue = identfierData.avg

                                // An average of zero falls back to the habit goal, turned into
                                // seconds when the unit is minutes or hours. For example, a 30
                                // "min" goal gives 30 × 60 = 1800 and a 2 "hours" goal gives 2 ×
                                // 3600 = 7200. Any other unit keeps the raw goal.
                                if (avgValue == 0f) {
                                    var goal = arrHabits[i].habitGoal!!

                                    if (arrHabits[i].unitType.equals("min")) {
                                        goal *= 60
                                    } else if (arrHabits[i].unitType.equals("hours")) {
                                        goal = goal * 3600
                                    }
                                    avgValue = goal
                                }
                                // Reaching the target exactly counts as completed: with a target
                                // of 1800, a sum of 1800 is completed and a sum of 1500 is
                                // remaining.
                                if (sumValue!! >= avgValue!!)
                                // Mark it as completed
                                    arrCompletedHabit.add(arrHabits[i])
                                else
                                // Mark it as remaining
                                    arrRemainingHabit.add(arrHabits[i])
                            } else
                            // Mark it as remaining
                                arrRemainingHabit.add(arrHabits[i])

                        } else if (arrHabits[i].frequencyType == 1) {

                            // For calculate completing task check count according to particular day
                            val count = arrHabits[i].frequency!!.toInt()


                            // For frequencyType 1, frequency must hold a plain number, because
                            // toInt throws NumberFormatException on anything else. That number is
                            // passed as the completion count the database check needs for
                            // selectedDate.
                            val check = application.dbManager.isHabitCompleted(
                                application,
                                arrHabits[i].uniqueId!!,
                                selectedDate,
                                count,
                                arrHabits[i].frequencyType!!
                            )

                            // completed habit for particular actual date
                            if (check) {
                                arrCompletedHabit.add(arrHabits[i])
                            } else
                            // Pending habit for particular actual date
                                arrRemainingHabit.add(arrHabits[i])
                        } else if (arrHabits[i].frequencyType == 2) {

                            // Monthly habits need a single completion
                            val check = application.dbManager.isHabitCompleted(
                                application,
                                arrHabits[i].uniqueId!!,
                                selectedDate,
                                1,
                                arrHabits[i].frequencyType!!
                            )

                            // completed habit for particular actual date
                            if (check) {
                                arrCompletedHabit.add(arrHabits[i])
                            } else
                            // Pending habit for particular actual date
                                arrRemainingHabit.add(arrHabits[i])
                        }
                    }

                    // Fetch habits data stored in assets
                    val arrHabit: ArrayList<HabitData> = fetchHabits(application)

                    // Every notification is built first and scheduled only after
                    // cancelAllNotification at the end, so the old alarms stay live until the full
                    // new list exists.
                    val notificationList = ArrayList<NotificationModel>()

                    // Second pass: builds notifications by frequencyType, using the completed and
                    // skipped lists from the first pass to decide whether reminders start today or
                    // later.
                    for (j in 0 until arrHabits.size) {
                        // Check the frequency type for habit
                        if (arrHabits[j].frequencyType == 0) {

                            // Schedule daily or weekday reminders for this habit
                            var nextSchedule: String =
                                DateConvertHelper.getCurrentDate()
                            // Starts as the habit's own text list, or null when none matches. It
                            // may be swapped for the common list below, and the swap then holds
                            // for the rest of this habit's reminders.
                            var arrHabitsReminderText: java.util.ArrayList<String>?
                            arrHabitsReminderText =
                                fetchHabitsReminderText(
                                    arrHabits[j],
                                    arrHabit,
                                    application
                                )
                            // The habit's reminderTimes field is a JSON array of strings and must
                            // not be null. An empty array gives this habit no reminders at all.
                            val reminderTimes: List<String> =
                                getStringReminderTimes(
                                    arrHabits[j].reminderTimes!!
                                )
                            // Both checks match on uniqueId, the same key the first pass used to
                            // build the lists.
                            val isHabitCompleted =
                                isHabitCompleted(
                                    arrHabits[j],
                                    arrCompletedHabit
                                )
                            val isHabitSkipped =
                                isHabitSkipped(
                                    arrHabits[j],
                                    arrSkippedHabit
                                )

                            // If the habit is completed for today then schedule for next date
                            if (isHabitCompleted || isHabitSkipped) {
                                // A habit already done or skipped today gets its first reminder
                                // tomorrow, so nothing fires for it again today.
                                nextSchedule =
                                    DateConvertHelper.getNextDate(nextSchedule)
                            }

                            // One pass per reminder time. Daily habits get one alarm per time;
                            // weekday habits get one per time per matching weekday, so three
                            // weekdays and two times give 3 × 2 = 6 alarms.
                            if (reminderTimes.isNotEmpty()) {
                                // array of all reminder time will be stored here
                                // iterate over these times and set alarm

                                val firstSchedule = nextSchedule
                                for (timeIndex in 0 until reminderTimes.size) {
                                    // frequency holds comma-separated weekday entries. Exactly
                                    // seven entries means every day is selected and one daily
                                    // alarm replaces seven weekly ones. Any other count takes the
                                    // per-weekday branch below.
                                    val arr = arrHabits[j].frequency!!.split(",")
                                    if (arr.size == 7) {
                                        // Every day of the week is selected
                                        var reminderText: String = ""
                                        // The text comes from the habit's own list when it has
                                        // entries, and otherwise from the app's common list.
                                        if (arrHabitsReminderText != null && arrHabitsReminderText.size > 0) {
                                            val reminderRandom =
                                                Random.nextInt(
                                                    0,
                                                    arrHabitsReminderText.size
                                                )
                                            reminderText =
                                                arrHabitsReminderText[reminderRandom]
                                        } else {
                                            // Get all common notification reminders
                                            arrHabitsReminderText =
                                                application.notificationCommonList
                                            // From here arrHabitsReminderText points at the common
                                            // list, so the next picks for this habit take the
                                            // first branch from that same list. Random.nextInt(0,
                                            // size) throws when size is 0, so the common list must
                                            // not be empty.
                                            val reminderRandom =
                                                Random.nextInt(
                                                    0,
                                                    arrHabitsReminderText.size
                                                )
                                            reminderText =
                                                arrHabitsReminderText[reminderRandom]
                                        }

                                        // Only one placeholder kind is filled: a text that
                                        // contains %@ keeps any #HABITNAME# unreplaced.
                                        if (reminderText.contains("%@")) {
                                            // habitGoal is truncated by toInt before formatting,
                                            // so a goal of 2.5 shows as 2.
                                            reminderText =
                                                reminderText.replace(
                                                    "%@",
                                                    Utility.getFormatedNumber(
                                                        arrHabits[j].habitGoal!!.toInt()
                                                    )
                                                )
                                        } else if (reminderText.contains("#HABITNAME#")) {
                                            val loc_habit_name =
                                                application.resolveHabitName(
                                                    arrHabits[j].habitId.toString(),
                                                    arrHabits[j].habitName.toString()
                                                )
                                            reminderText = reminderText.replace(
                                                "#HABITNAME#",
                                                loc_habit_name
                                            )
                                        }

                                        val notificationObject = NotificationModel()
                                        notificationObject.notificationTitle = reminderText
                                        // The display name is resolved separately from the title,
                                        // so it is set even when the text has no #HABITNAME#
                                        // placeholder.
                                        notificationObject.notifiHabitName =
                                            application.resolveHabitName(
                                                arrHabits[j].habitId.toString(),
                                                arrHabits[j].habitName.toString()
                                            )
                                        // Combines the date string and the time string into the
                                        // Date that scheduleNotification later moves forward if it
                                        // is already past.
                                        notificationObject.scheduleTime =
                                            DateConvertHelper.getReminderTime(
                                                nextSchedule,
                                                reminderTimes[timeIndex]
                                            )
                                        // Repeat "day" selects the INTERVAL_DAY branch in
                                        // scheduleNotification.
                                        notificationObject.isRepeat = true
                                        notificationObject.repeatUnit =
                                            "day"
                                        notificationObject.soundName =
                                            arrHabits[j].habitSound!!
                                        notificationObject.habitUniqueId =
                                            arrHabits[j].uniqueId!!
                                        // Copies the habit's goal, unit, screen and weight fields
                                        // onto the model, so they travel in the marshalled extra.
                                        setHabitData(notificationObject, arrHabits[j])

                                        notificationList.add(notificationObject)
                                    } else {
                                        // Walks seven consecutive dates from nextSchedule, so each
                                        // weekday is tested once. Each matching weekday gets its
                                        // own alarm that repeats every 7 days. nextSchedule
                                        // restarts from the same date for each reminder time.
                                        nextSchedule = firstSchedule
                                        // Example: starting on a Wednesday with two weekdays
                                        // selected, the seven dates Wednesday through Tuesday
                                        // contain each of them once, so two weekly alarms are set
                                        // for this reminder time.
                                        for (counter in 1..7) {
                                            val str =
                                                DateConvertHelper.getStringForDay(nextSchedule)!!
                                            // Only the day name is upper-cased, so the frequency
                                            // entries must already be upper case to match.
                                            val day: String = str.uppercase()
                                            if (arr.contains(day)) {
                                                // if found then set the reminder for this date
                                                var reminderText: String = ""
                                                if (arrHabitsReminderText != null && arrHabitsReminderText.size > 0) {
                                                    val reminderRandom =
                                                        Random.nextInt(
                                                            0,
                                                            arrHabitsReminderText.size
                                                        )
                                                    reminderText =
                                                        arrHabitsReminderText[reminderRandom]
                                                } else {
                                                    // Get all common notification reminders
                                                    arrHabitsReminderText =
                                                        application.notificationCommonList
                                                    val reminderRandom =
                                                        Random.nextInt(
                                                            0,
                                                            arrHabitsReminderText.size
                                                        )
                                                    reminderText =
                                                        arrHabitsReminderText[reminderRandom]
                                                }

                                                if (reminderText.contains("%@")) {
                                                    reminderText =
                                                        reminderText.replace(
                                                            "%@",
                                                            Utility.getFormatedNumber(
                                                                arrHabits[j].habitGoal!!.toInt()
                                                            )
                                                        )
                                                } else if (reminderText.contains("#HABITNAME#")) {
                                                    val loc_habit_name =
                                                        application.resolveHabitName(
                                                            arrHabits[j].habitId.toString(),
                                                            arrHabits[j].habitName.toString()
                                                        )
                                                    reminderText = reminderText.replace(
                                                        "#HABITNAME#",
                                                        loc_habit_name
                                                    )
                                                }

                                                val notificationObject = NotificationModel()
                                                notificationObject.notificationTitle =
                                                    reminderText
                                                notificationObject.notifiHabitName =
                                                    application.resolveHabitName(
                                                        arrHabits[j].habitId.toString(),
                                                        arrHabits[j].habitName.toString()
                                                    )
                                                notificationObject.scheduleTime =
                                                    DateConvertHelper.getReminderTime(
                                                        nextSchedule,
                                                        reminderTimes[timeIndex]
                                                    )
                                                notificationObject.isRepeat = true
                                                // "weekOfYear" gives a 7-day repeat interval, and a
                                                // past first trigger is moved by 7 days, not 1.
                                                notificationObject.repeatUnit =
                                                    "weekOfYear"

                                                notificationObject.soundName =
                                                    arrHabits[j].habitSound!!
                                                notificationObject.habitUniqueId =
                                                    arrHabits[j].uniqueId!!
                                                setHabitData(notificationObject, arrHabits[j])

                                                notificationList.add(notificationObject)

                                            }
                                            // Steps one calendar day per pass, so after seven
                                            // passes every weekday has been tested once.
                                            nextSchedule =
                                                DateConvertHelper.getNextDate(nextSchedule)
                                        }
                                    }


                                }
                            }
                        } else if (arrHabits[j].frequencyType == 1) {

                            // frequencyType 1 sets a single reminder: from today, or from the date
                            // endOfWeekDateAddInterval gives when the habit is done or skipped.
                            var dateString: String =
                                DateConvertHelper.getCurrentDate()

                            val isHabitCompleted =
                                isHabitCompleted(
                                    arrHabits[j],
                                    arrCompletedHabit
                                )
                            val isHabitSkipped =
                                isHabitSkipped(
                                    arrHabits[j],
                                    arrSkippedHabit
                                )

                            // If the habit is completed for today then schedule for next date
                            if (isHabitCompleted || isHabitSkipped) {
                                // The completion or skip moves the start to a date computed by
                                // DateConvertHelper.endOfWeekDateAddInterval instead of simply the
                                // next day.
                                dateString =
                                    DateConvertHelper.endOfWeekDateAddInterval(
                                        application,
                                        dateString
                                    )
                            }

                            val reminderTime =
                                arrHabits[j].dayTime
                            // A negative dayTime means no reminder for this habit; a null one
                            // throws on !!.
                            if (reminderTime!! >= 0) {
                                val reminderTimes = getReminderTimes(reminderTime)
                                // dayTime picks the slot table and a random index picks one time
                                // in it. For example, dayTime 1 with index 3 gives "16:00".
                                val timeIndex =
                                    Random.nextInt(0, reminderTimes.size)
                                var reminderText: String = ""
                                var arrHabitsReminderText: java.util.ArrayList<String>?
                                arrHabitsReminderText =
                                    fetchHabitsReminderText(
                                        arrHabits[j], arrHabit, application
                                    )
                                if (arrHabitsReminderText != null && arrHabitsReminderText.size > 0) {
                                    val reminderRandom =
                                        Random.nextInt(
                                            0,
                                            arrHabitsReminderText.size
                                        )
                                    reminderText =
                                        arrHabitsReminderText[reminderRandom]
                                } else {
                                    // Get all common notification reminders
                                    arrHabitsReminderText =
                                        application.notificationCommonList
                                    val reminderRandom =
                                        Random.nextInt(
                                            0,
                                            arrHabitsReminderText.size
                                        )
                                    reminderText =
                                        arrHabitsReminderText[reminderRandom]
                                }

                                if (reminderText.contains("%@")) {
                                    reminderText =
                                        reminderText.replace(
                                            "%@",
                                            Utility.getFormatedNumber(
                                                arrHabits[j].habitGoal!!.toInt()
                                            )
                                        )
                                } else if (reminderText.contains("#HABITNAME#")) {
                                    val loc_habit_name =
                                        application.resolveHabitName(
                                            arrHabits[j].habitId.toString(),
                                            arrHabits[j].habitName.toString()
                                        )
                                    reminderText =
                                        reminderText.replace(
                                            "#HABITNAME#",
                                            loc_habit_name
                                        )
                                }

                                val notificationObject = NotificationModel()
                                notificationObject.notificationTitle = reminderText
                                notificationObject.notifiHabitName =
                                    application.resolveHabitName(
                                        arrHabits[j].habitId.toString(),
                                        arrHabits[j].habitName.toString()
                                    )
                                notificationObject.scheduleTime =
                                    DateConvertHelper.getReminderTime(
                                        dateString,
                                        reminderTimes[timeIndex]
                                    )
                                notificationObject.isRepeat = true
                                // Although this habit type counts completions over a period, its
                                // single alarm repeats daily.
                                notificationObject.repeatUnit =
                                    "day"
                                notificationObject.soundName =
                                    arrHabits[j].habitSound!!
                                notificationObject.habitUniqueId =
                                    arrHabits[j].uniqueId!!
                                setHabitData(notificationObject, arrHabits[j])

                                notificationList.add(notificationObject)
                            }

                        } else if (arrHabits[j].frequencyType == 2) {

                            // frequencyType 2 sets two reminders a month inside the habit's window
                            // of the month.
                            var dateString: String =
                                DateConvertHelper.getCurrentDate()

                            val isHabitCompleted =
                                isHabitCompleted(
                                    arrHabits[j],
                                    arrCompletedHabit
                                )
                            val isHabitSkipped =
                                isHabitSkipped(
                                    arrHabits[j],
                                    arrSkippedHabit
                                )

                            // This month's window (days 1-10 or 11-20) is over today
                            val window = arrHabits[j].frequency!!.toInt()
                            // Example: window 0 covers days 1 to 10, so on day 15 the check 15 >
                            // 10 × 1 is true and scheduling jumps to next month. Window 1 is over
                            // after day 20. Window 2 runs to the month end, so the window < 2
                            // guard keeps it from ever being over.
                            val isWindowOver = window < 2 && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 10 * (window + 1)
                            // If the habit is completed for today, or its window is over, then
                            // schedule for next month's window
                            if (isHabitCompleted || isHabitSkipped || isWindowOver) {
                                // Completion, a skip or an expired window all move the base date
                                // with endOfMonthAddInterval, so both reminders fall in a later
                                // month.
                                dateString =
                                    DateConvertHelper.endOfMonthAddInterval(
                                        dateString
                                    )
                            }

                            val reminderTime =
                                arrHabits[j].dayTime
                            if (reminderTime!! >= 0) {
                                // One reminder near the start and one near the end of the period
                                for (counter in 0..1) {
                                    // The window is the habit's month position in frequency:
                                    // 0 days 1-10, 1 days 11-20, 2 day 21 to the month end. Each
                                    // of the two picks its own random slot.
                                    val scheduleDate = arrHabits[j].frequency!!.toInt().let { type ->
                                        if (counter == 0) {
                                            // First reminder, at the window's first day. For
                                            // example, window 1 gives day 11 of the month in
                                            // dateString. An unknown window value uses dateString
                                            // unchanged.
                                            when (type) {
                                                0 -> DateConvertHelper.getSepcificDateStart(
                                                    dateString,
                                                    1
                                                )
                                                1 -> DateConvertHelper.getSepcificDateStart(
                                                    dateString,
                                                    11
                                                )
                                                2 -> DateConvertHelper.getSepcificDateStart(
                                                    dateString,
                                                    21
                                                )
                                                else -> dateString
                                            }
                                        } else {
                                            // Second reminder, at the window's last day: day 10,
                                            // day 20, or the month's last day for window 2.
                                            when (type) {
                                                0 -> DateConvertHelper.getSepcificDateEnd(
                                                    dateString,
                                                    10
                                                )
                                                1 -> DateConvertHelper.getSepcificDateEnd(
                                                    dateString,
                                                    20
                                                )
                                                2 -> DateConvertHelper.endOfMonth(
                                                    dateString
                                                )
                                                else -> dateString
                                            }
                                        }
                                    }
                                    // Each of the two reminders draws its own time and text, so
                                    // they can differ within one month.
                                    val reminderTimes = getReminderTimes(reminderTime)
                                    val timeIndex =
                                        Random.nextInt(0, reminderTimes.size)
                                    var reminderText: String = ""
                                    var arrHabitsReminderText: java.util.ArrayList<String>?
                                    arrHabitsReminderText =
                                        fetchHabitsReminderText(
                                            arrHabits[j], arrHabit, application
                                        )
                                    if (arrHabitsReminderText != null && arrHabitsReminderText.size > 0) {
                                        val reminderRandom =
                                            Random.nextInt(
                                                0,
                                                arrHabitsReminderText.size
                                            )
                                        reminderText =
                                            arrHabitsReminderText[reminderRandom]
                                    } else {
                                        // Get all common notification reminders
                                        arrHabitsReminderText =
                                            application.notificationCommonList
                                        val reminderRandom =
                                            Random.nextInt(
                                                0,
                                                arrHabitsReminderText.size
                                            )
                                        reminderText =
                                            arrHabitsReminderText[reminderRandom]
                                    }

                                    if (reminderText.contains("%@")) {
                                        reminderText =
                                            reminderText.replace(
                                                "%@",
                                                Utility.getFormatedNumber(
                                                    arrHabits[j].habitGoal!!.toInt()
                                                )
                                            )
                                    } else if (reminderText.contains("#HABITNAME#")) {
                                        val loc_habit_name =
                                            application.resolveHabitName(
                                                arrHabits[j].habitId.toString(),
                                                arrHabits[j].habitName.toString()
                                            )
                                        reminderText =
                                            reminderText.replace(
                                                "#HABITNAME#",
                                                loc_habit_name
                                            )
                                    }

                                    val notificationObject = NotificationModel()
                                    notificationObject.notificationTitle = reminderText
                                    notificationObject.notifiHabitName =
                                        application.resolveHabitName(
                                            arrHabits[j].habitId.toString(),
                                            arrHabits[j].habitName.toString()
                                        )
                                    notificationObject.scheduleTime =
                                        DateConvertHelper.getReminderTime(
                                            scheduleDate,
                                            reminderTimes[timeIndex]
                                        )
                                    // Repeat "month" leads to an interval of as many days as the
                                    // first trigger's month has, set in scheduleNotification.
                                    notificationObject.isRepeat = true
                                    notificationObject.repeatUnit =
                                        "month"
                                    notificationObject.soundName =
                                        arrHabits[j].habitSound!!
                                    notificationObject.habitUniqueId =
                                        arrHabits[j].uniqueId!!
                                    setHabitData(notificationObject, arrHabits[j])

                                    notificationList.add(notificationObject)
                                }


                            }

                        }


                    }

                    // Cancels with the codes saved by the previous run. This has to happen before
                    // the setNotificationList call below overwrites them, and it also clears
                    // alarms whose codes this run no longer reuses, for example when the list
                    // shrank.
                    cancelAllNotification(application)
                    // Get the unique id for PendingIntent request and update unique array list
                    var uniqueId: Int = 2000
                    val arrNotificationIds: ArrayList<String> = ArrayList()
                    for (notificationObject in notificationList) {
                        // Codes restart at 2000 each run and stay clear of the timer's 1001. A new
                        // alarm that reuses an old code replaces the old one through
                        // FLAG_UPDATE_CURRENT.
                        notificationObject.notifyId = uniqueId
                        arrNotificationIds.add(notificationObject.notifyId.toString())
                        scheduleNotification(application, notificationObject)

                        uniqueId += 1
                    }

                    // Saves the codes that cancelAllNotification reads next time. Two alarms give
                    // the text [  "2000 ", "2001 " ] with a space inside each quote.
                    PrefrenceHelper.setNotificationList(
                        application,
                        getStringReminderTimes(arrNotificationIds)
                    )
                    // The finally block below clears the flag as well, including on the early
                    // return and on a throw.
                    isScheduleInProcess = false
                    } finally {
                        isScheduleInProcess = false
                    }
                }

            }).start()
        }

        /**
         * Writes the strings as a JSON array that Gson can parse, with a space left inside each
         * closing quote. For example, ["2000","2001"] becomes [  "2000 ", "2001 " ]. An empty list
         * gives "[  ] ", which parses to an empty array.
         */
        private fun getStringReminderTimes(reminderTimes: ArrayList<String>): String {
            var str: String = "[ "
            for (i in 0 until reminderTimes.size) {
                str += " \"" + reminderTimes[i] + " \""
                if (i < reminderTimes.size - 1) {
                    str += ","
                }
            }

            str += " ] "
            return str
        }

        /**
         * Cancel all existing alarms so that they don't overlap with
         * all schedules
         */
        fun cancelAllNotification(appContext: HMApplication) {
            // An empty stored string means no earlier run saved codes, so nothing is cancelled and
            // the receiver's enabled state is left as it is.
            if (!PrefrenceHelper.getNotificationList(appContext).equals("")) {
                val gson = Gson()
                val arrNotificationId = gson.fromJson(
                    PrefrenceHelper.getNotificationList(appContext),
                    Array<String>::class.java
                )
                // Each saved code is cancelled one by one, and the receiver is disabled while this
                // loop runs.
                for (id in arrNotificationId.toList()) {

                    val receiver = ComponentName(appContext, ReminderReceiver::class.java)

                    // While disabled, ReminderReceiver gets no broadcasts, including the
                    // HMAlarm_Timer alarm. scheduleNotification and scheduleNotificationTimer
                    // enable it again, and it is enabled once the cancelling is done.
                    appContext.packageManager.setComponentEnabledSetting(
                        receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
                    )

                    // Cancelling only needs a PendingIntent equal to the scheduled one: same
                    // component, action and request code. Intent equality ignores extras, so the
                    // notification bytes are not needed here.
                    val intent = Intent(appContext, ReminderReceiver::class.java)
                    intent.action = "com.ralvotia.habitminder.action.HMAlarm"
                    // trim removes the space that getStringReminderTimes leaves inside each stored
                    // code, since toInt would throw on "2000 ".
                    val pendingIntent =
                        PendingIntent.getBroadcast(
                            appContext,
                            id.trim().toInt(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    val alarms = appContext
                        .getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // Cancelling a code that has no active alarm has no effect.
                    alarms.cancel(pendingIntent)
                }
                // The receiver is enabled again only inside this branch, after every saved code
                // has been cancelled.
                appContext.packageManager.setComponentEnabledSetting(
                    ComponentName(appContext, ReminderReceiver::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
                )
            }
        }

        // For setting the schedule from argument receiver
        fun scheduleNotification(app: HMApplication, notificationObject: NotificationModel) {

            // currentCal is the present moment, compared against the model's scheduled time below.
            val currentCal: Calendar = Calendar.getInstance()
            val calSet: Calendar = Calendar.getInstance()
            calSet.timeZone = TimeZone.getDefault()
            // scheduleTime must be set; getReminderTime in scheduleNotificationForHabits fills it
            // before this call.
            calSet.time = notificationObject.scheduleTime!!

            // A time already past is moved seven days later for "weekOfYear" and one day later
            // otherwise, so the first trigger is not in the past. A repeating alarm with a past
            // start fires right away.
            if (currentCal.after(calSet)) {
                // Example: a daily reminder for 08:30 today, scheduled at 10:00, moves to 08:30
                // tomorrow. The move happens once, so a time more than one interval in the past
                // would still be past.
                calSet.add(Calendar.DATE, if (notificationObject.repeatUnit.equals("weekOfYear")) 7 else 1)
            }

            val receiver = ComponentName(app, ReminderReceiver::class.java)

            // Enables the receiver again in case cancelAllNotification left it disabled, so the
            // alarm can be delivered.
            app.getPackageManager().setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
            )
            val alarmIntent = Intent(app, ReminderReceiver::class.java)
            // The model is sent as bytes from ParcelHelper.marshall. ReminderReceiver must
            // decode the same byte form.
            alarmIntent.putExtra("notification", ParcelHelper.marshall(notificationObject))
            alarmIntent.action = "com.ralvotia.habitminder.action.HMAlarm"

            //with FLAG_UPDATE_CURRENT, so that the intent is updated if
            //it's already created.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                app,
                notificationObject.notifyId!!,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // The unit picks the interval: 1 day for "day", 7 days for "weekOfYear", and for
            // "month" the number of days in the first trigger's month. For example, a start of 11
            // March gives 31 days, so the next triggers fall on 11 April and then 12 May. A
            // non-repeating model, or any other unit, sets no alarm here.
            val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            if (notificationObject.isRepeat!! && notificationObject.repeatUnit.equals("day")) {
                // setInexactRepeating lets the system batch alarms, so delivery can drift from the
                // exact time while keeping the interval.
                alarmManager!!.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calSet.timeInMillis,
                    AlarmManager.INTERVAL_DAY,
                    pendingIntent
                )
            } else if (notificationObject.isRepeat!! && notificationObject.repeatUnit.equals(
                    "weekOfYear"
                )
            ) {
                // Same form as the daily case with a 7-day interval.
                alarmManager!!.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calSet.timeInMillis,
                    AlarmManager.INTERVAL_DAY * 7,
                    pendingIntent
                )
            } else if (notificationObject.isRepeat!! && notificationObject.repeatUnit.equals(
                    "month"
                )
            ) {

                // Month formula calculation for next reminder
                alarmManager!!.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calSet.timeInMillis,
                    AlarmManager.INTERVAL_DAY * (calSet.getActualMaximum(Calendar.DAY_OF_MONTH)),
                    pendingIntent
                )

            }
        }

        /**
         * Schedule a repeating timer that starts after midnight and
         * fires every eight hours
         */
        fun scheduleNotificationTimer(app: HMApplication) {

            // freshStart keeps the current moment if parsing fails.
            val freshStart = Calendar.getInstance()

            // The pattern assumes getCurrentDate returns text in yyyy-MM-dd form. Parsing then
            // gives midnight at the start of that day.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                val date = formatter.parse(DateConvertHelper.getCurrentDate())
                freshStart.setTime(date)
                freshStart.timeZone = TimeZone.getDefault()
                // A lenient Calendar rolls hour 24 into the next day, so the first trigger is
                // 00:59:59.999 tomorrow.
                freshStart.set(Calendar.HOUR_OF_DAY, 24)
                freshStart.set(Calendar.MINUTE, 59)
                freshStart.set(Calendar.SECOND, 59)
                freshStart.set(Calendar.MILLISECOND, 999)
            } catch (e: ParseException) {
                // On a parse failure the first trigger is the present moment, so the timer fires
                // at once and then every eight hours.
                e.printStackTrace()
            }

            val receiver = ComponentName(app, ReminderReceiver::class.java)

            app.getPackageManager().setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
            )
            val alarmIntent = Intent(app, ReminderReceiver::class.java)
            // A separate action and the fixed request code 1001 keep this PendingIntent apart from
            // the reminder alarms, so cancelAllNotification never cancels it.
            alarmIntent.action = "com.ralvotia.habitminder.action.HMAlarm_Timer"

            // with FLAG_UPDATE_CURRENT, so that the intent is updated if
            //it's already created.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                app,
                1001,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Repeats every 8 hours, that is three times a day, with the same inexact timing as
            // the reminders.
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                freshStart.timeInMillis,
                AlarmManager.INTERVAL_HOUR * 8,
                pendingIntent
            )

        }

        // Fetch habits from the JSON asset and return as array list
        fun fetchHabits(app: HMApplication): ArrayList<HabitData> {
            // The asset text must be JSON. Gson returns null for null input, and the cast below
            // would then throw.
            val habitString: String? = app.readHabitsJson()
            // A TypeToken keeps the element type, so Gson builds HabitData objects instead of
            // generic maps.
            val typeHabitList = object : TypeToken<List<HabitData>>() {}.type
            return Gson().fromJson<List<HabitData>>(habitString, typeHabitList) as ArrayList<HabitData>
        }

        // It will fetch reminder text of habit from asset
        fun fetchHabitsReminderText(
            habitModel: HabitModel,
            arrHabit: ArrayList<HabitData>,
            app: HMApplication
        ): java.util.ArrayList<String>? {

            // Find the exact category of this habit
            // logic to find category
            var j = -1
            // Finds the first asset category equal to the habit's category; an asset entry with a
            // null category throws on !!.
            for (i in 0 until arrHabit.size) {
                if (arrHabit[i].category!! == habitModel.habitCategory) {
                    j = i
                    break
                }
            }

            // No matching category gives null, and the caller then falls back to the common
            // reminder list.
            if (j == -1)
            // error in getting the habit category, return without updating
                return null


            // We have the category now . It's time to find out exact habit.
            for (k in 0 until arrHabit[j].items!!.size) {
                // The per-habit texts come from app.getReminderValues, and only when the habit's
                // id appears among the category's items. Otherwise null is returned, with the same
                // fallback.
                if (arrHabit[j].items!![k].id!! == habitModel.habitId) {
                    // return habit notifications data
                    return app.getReminderValues(habitModel.habitId!!)
                }
            }

            return null
        }

        // Check if the habit is skipped for the day
        fun isHabitSkipped(
            habitModel: HabitModel,
            arrHabit: ArrayList<HabitModel>
        ): Boolean {
            // Linear match on uniqueId, used against the skipped list built in the first pass.
            for (i in 0 until arrHabit.size) {
                if (arrHabit[i].uniqueId!! == habitModel.uniqueId)
                // Return true as habit skipped for the day
                    return true
            }
            return false
        }

        // Check if the habit is completed for the day
        fun isHabitCompleted(
            habitModel: HabitModel,
            arrHabit: ArrayList<HabitModel>
        ): Boolean {
            // Same uniqueId match as isHabitSkipped, used against the completed list.
            for (i in 0 until arrHabit.size) {
                if (arrHabit[i].uniqueId!! == habitModel.uniqueId)
                // Return true as habit completed for the day
                    return true
            }
            return false
        }

        // get an string array of habit reminder time
        private fun getStringReminderTimes(reminderTimes: String): List<String> {
            // Parses a JSON array of strings into a list; malformed JSON throws from Gson.
            val gson = Gson()
            return gson.fromJson(reminderTimes, Array<String>::class.java).toList()
        }

        /**
         * Maps dayTime to seven half-hour slots: 0 for 08:30 to 11:30, 1 for 14:30 to 17:30, and
         * any other value, including 2, for 18:30 to 21:30.
         */
        fun getReminderTimes(reminderTime: Int): Array<String> {
            val timeList: Array<String>?
            when (reminderTime) {
                0 -> timeList = arrayOf(
                    "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30"
                )
                1 -> timeList = arrayOf(
                    "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30"
                )
                else -> timeList = arrayOf(
                    "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30"
                )
            }

            // Each when branch assigns an array, so timeList is never null here.
            return timeList!!
        }

        /**
         * Copies six habit fields onto the model, so the marshalled extra carries the goal, unit,
         * screen type and weights along with the text.
         */
        fun setHabitData(notificationObject: NotificationModel, habitModel: HabitModel) {
            notificationObject.habitId = habitModel.habitId
            notificationObject.habitGoal = habitModel.habitGoal
            notificationObject.unitType = habitModel.unitType
            notificationObject.screenType = habitModel.screenType
            notificationObject.currentWeight = habitModel.currentWeight
            notificationObject.weightGoal = habitModel.weightGoal

        }
    }
}
