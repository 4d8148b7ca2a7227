/*
 * Turns alarm broadcasts into habit reminder notifications and rebuilds the reminder schedule. A
 * boot or timer broadcast only reschedules every habit reminder through ReminderManager. An alarm
 * broadcast carries a marshalled NotificationModel, which is unpacked and checked against the
 * current time and the stored habit. The reminder is shown only if that habit is not skipped, its
 * goal or frequency is not already met, and (for daily habits) today is scheduled. The posted
 * notification gets screen-type-specific action buttons that send ActionReceiver the model. One
 * second after posting, all reminders are scheduled again.
 */
package com.ralvotia.habitminder.helper.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.helper.logichelper.HomeLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.model.NotificationModel
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication

import java.util.Date
import java.util.Locale

/**
 * Registered for boot, timer and alarm actions, and sorted by action string in onReceive; it keeps
 * no state between broadcasts, and each call reads the database and preferences afresh.
 */
class ReminderReceiver : BroadcastReceiver() {

    /**
     * Returns true when today's logged sum for the habit has reached its target. The target is the
     * log's average, or the model's goal when that average is 0. A missing log entry becomes an
     * empty HabitLog, and a null sum or average counts as not met. If a string resource lookup
     * fails, the error is printed and false is returned.
     */
    private fun isGoalMet(uniqueId: String?, app: HMApplication, isModel: NotificationModel, context: Context): Boolean {
        // Today's data is looked up for a one-habit list and read back by the same unique id; the
        // list is empty when findHabit returns null.
        val log = HomeLogic.getHabitDataForIdentifiers(app, DateConvertHelper.getCurrentDate(), ArrayList(listOfNotNull(findHabit(uniqueId!!))))!![uniqueId] ?: HabitLog()
        val calorieAmount = log.sum
        var weightChartObjec = log.avg

        if (calorieAmount == null || weightChartObjec == null)
            return false

        var chartReveseAmount = calorieAmount
        var isComplete = false
        try {
            // Without an average, fall back to the habit goal (converted to seconds for timed habits)
            if (weightChartObjec == 0f) {
                weightChartObjec = isModel.habitGoal!!
                // Example: a 30 "min" goal on a screen that is not the iDidit type, for a habit
                // that is not the stand habit, becomes 1800 before it is compared with the sum.
                if (isModel.unitType == "min" && isModel.screenType != context.resources.getString(R.string.str_screenType_ididit) && isModel.habitId != context.resources.getString(R.string.str_habit_id_stand))
                    weightChartObjec *= 60F
                else if (isModel.unitType == "hours" && isModel.screenType == context.resources.getString(R.string.str_screenType_ididit) && isModel.habitId == context.resources.getString(R.string.str_habit_id_stand))
                    // Example: a 2 "hours" goal, on the iDidit screen for the stand habit only,
                    // becomes 7200.
                    weightChartObjec *= 3600F
            }
            // Reaching the target exactly counts as complete, so a sum of 1800 against 1800
            // returns true.
            if (chartReveseAmount >= weightChartObjec)
                isComplete = true

        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        return isComplete
    }

    /**
     * True only when today's uppercased day name from DateConvertHelper appears as one
     * comma-separated entry of the frequency. Entries are compared exactly, without trimming, so
     * the stored spacing and case must match that day name.
     */
    private fun isDayScheduled(frequency: String): Boolean {
        val freqSplit = frequency.split(",")
        val todayName = DateConvertHelper.getStringForDay(DateConvertHelper.getCurrentDate())!!.uppercase(Locale.getDefault())
        if (freqSplit.contains(todayName))
            return true

        return false
    }

    /**
     * Checks how far past the scheduled time the alarm fired. A parse failure, including a null
     * date, leaves the result true, so unparseable times never suppress a reminder.
     */
    private fun isWithinTenMinutes(strTime: String): Boolean {
        var isInTime = true

        try {
            val time: Date = DateConvertHelper.getDateFromString(strTime)!!
            val todayDate = Date()

            val time1 = time.time
            val time2 = todayDate.time

            // Long division truncates toward zero, whole minutes only. Example: 10 min 59 s late
            // gives 10 and still passes, 11 min late gives 11 and fails. An alarm 30 s early gives
            // -30/60 = 0 and also passes.
            val diffInMin: Long = ((time2 - time1) / 1000) / 60
            if (diffInMin < 0 || diffInMin > 10)
                isInTime = false

        } catch (e: Exception) {
        }

        return isInTime
    }

    /**
     * Rebuilds the schedule from the current date, so the next reminder is set after this one
     * fires.
     */
    private fun rescheduleReminders(app: HMApplication) {
        ReminderManager.scheduleNotificationForHabits(app, DateConvertHelper.getCurrentDate())
    }

    /**
     * Decides whether the reminder should appear, by frequency type. Type 0 is suppressed when the
     * day is marked skipped or the goal is met, and otherwise depends on today's weekday being
     * listed. Types 1 and 2 are suppressed when skipped, when the goal is met, or when
     * isHabitCompleted reports the count reached. Any other type never notifies.
     */
    fun shouldNotify(habit: HabitModel, notificationModel: NotificationModel, context: Context): Boolean {

        val app = HMApplication.getInstance()
        // Computed before the branch on type, so both lookups run even for types that end in
        // false.
        val isLogAdded = app.dbManager.isHabitSkipped(app, habit, DateConvertHelper.getCurrentDate())
        val isGoalMet = isGoalMet(habit.uniqueId, app, notificationModel, context)
        if (habit.frequencyType == 0) {
            if (isLogAdded || isGoalMet)
                return false
            return isDayScheduled(habit.frequency)
        } else if (habit.frequencyType == 1 || habit.frequencyType == 2) {
            // For these types frequency must hold a whole number, the target count passed with the
            // type to the database check; toInt throws otherwise.
            var isFreqMet = app.dbManager.isHabitCompleted(app, habit.uniqueId!!, DateConvertHelper.getCurrentDate(), habit.frequency.toInt(), habit.frequencyType!!)
            if (isLogAdded || isFreqMet || isGoalMet)
                return false
            return true
        }
        return false
    }

    /**
     * Returns the stored habit with this unique id, or null when none exists.
     */
    fun findHabit(habitUniqueId: String): HabitModel? {
        val list = listOfNotNull(HMApplication.getInstance().dbManager.getHabitWithUniqueId(habitUniqueId))
        if (list.size > 0)
            return list.get(0)

        return null
    }

    /**
     * Builds and posts the reminder on channel reminder_channel_02 under notifyId, so a later
     * reminder with the same id replaces this one. Buttons depend on screenType (or the
     * System_Exercise habit id); other screen types get no buttons, only the tap action.
     */
    fun showNotification(context: Context, notificationModel: NotificationModel) {
        val mBuilder: NotificationCompat.Builder

        mBuilder = NotificationCompat.Builder(context, "reminder_channel_02")

        // Set before any marshalling so every button's extra carries the time it was shown.
        notificationModel.notificationTime = DateConvertHelper.getCurrentDate()
        Log.i("Screen type", "" + notificationModel.habitId)


        // Count units offer quick amounts 5 and 10, other units 8oz and 11oz, plus a complete
        // button. The label itself is the "action" extra that ActionReceiver gets.
        if (notificationModel.screenType == "hydrate" || notificationModel.habitId == "System_Exercise") {
            //Hydrate
            var actionName1: String
            var actionName2: String
            val actionName3: String

            if (notificationModel.unitType.equals("count")) {
                actionName3 = context.resources.getString(R.string.str_notification_complete)
                actionName1 = "5"
                actionName2 = "10"
            } else {
                actionName3 = context.resources.getString(R.string.str_notification_complete)
                actionName1 = "8oz"
                actionName2 = "11oz"
            }

            val intentAction1 = Intent(context, ActionReceiver::class.java)
            // A changing action string keeps this Intent from matching an earlier PendingIntent
            // that uses the same notifyId request code, since extras are not part of that match.
            // The button's label makes it differ from its siblings built in the same millisecond.
            intentAction1.action = System.currentTimeMillis().toString() + actionName1
            intentAction1.putExtra("action", "" + actionName1)
            intentAction1.putExtra("notification", ParcelHelper.marshall(notificationModel))
            // All buttons share notifyId as request code with FLAG_UPDATE_CURRENT; only the action
            // strings keep them from replacing each other.
            val pendingIntentAction1 = PendingIntent.getBroadcast(context.applicationContext, notificationModel.notifyId!!, intentAction1, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


            val intentAction2 = Intent(context, ActionReceiver::class.java)
            intentAction2.action = System.currentTimeMillis().toString() + actionName2
            intentAction2.putExtra("action", "" + actionName2)
            intentAction2.putExtra("notification", ParcelHelper.marshall(notificationModel))
            val pendingIntentAction2 = PendingIntent.getBroadcast(context.applicationContext, notificationModel.notifyId!!, intentAction2, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


            val intentAction3 = Intent(context, ActionReceiver::class.java)
            intentAction3.action = System.currentTimeMillis().toString() + actionName3
            intentAction3.putExtra("action", "" + actionName3)
            intentAction3.putExtra("notification", ParcelHelper.marshall(notificationModel))
            val pendingIntentAction3 = PendingIntent.getBroadcast(context.applicationContext, notificationModel.notifyId!!, intentAction3, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


            // Icon 0 gives these three buttons no icon, unlike the other branches.
            mBuilder.addAction(0, actionName1, pendingIntentAction1)
                .addAction(0, actionName2, pendingIntentAction2)
                .addAction(0, actionName3, pendingIntentAction3)

        } else if (notificationModel.screenType == "sessionTrack" || notificationModel.screenType == "player" || notificationModel.screenType == "breath" || notificationModel.screenType == "relax") {
            //SessionTrack

            val actionName1 = context.resources.getString(R.string.str_notification_start)
            val actionName3 = context.resources.getString(R.string.str_notification_complete)


            val intentAction1 = Intent(context, ActionReceiver::class.java)
            intentAction1.action = System.currentTimeMillis().toString() + actionName1
            intentAction1.putExtra("action", "" + actionName1)
            intentAction1.putExtra("notification", ParcelHelper.marshall(notificationModel))
            val pendingIntentAction1 = PendingIntent.getBroadcast(context.applicationContext, notificationModel.notifyId!!, intentAction1, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


            val intentAction3 = Intent(context, ActionReceiver::class.java)
            intentAction3.action = System.currentTimeMillis().toString() + actionName3
            intentAction3.putExtra("action", "" + actionName3)
            intentAction3.putExtra("notification", ParcelHelper.marshall(notificationModel))
            val pendingIntentAction3 = PendingIntent.getBroadcast(context.applicationContext, notificationModel.notifyId!!, intentAction3, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            mBuilder.addAction(R.drawable.ic_notification_small, actionName1, pendingIntentAction1)
                .addAction(R.drawable.ic_notification_small, actionName3, pendingIntentAction3)


        } else if (notificationModel.screenType == "iDidit") {
            //iDidit

            val actionName1 = context.resources.getString(R.string.str_notification_plus)
            val actionName3 = context.resources.getString(R.string.str_notification_complete)


            val intentAction1 = Intent(context, ActionReceiver::class.java)
            intentAction1.action = System.currentTimeMillis().toString() + actionName1
            intentAction1.putExtra("action", "" + actionName1)
            intentAction1.putExtra("notification", ParcelHelper.marshall(notificationModel))
            val pendingIntentAction1 = PendingIntent.getBroadcast(context.applicationContext, notificationModel.notifyId!!, intentAction1, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


            val intentAction3 = Intent(context, ActionReceiver::class.java)
            intentAction3.action = System.currentTimeMillis().toString() + actionName3
            intentAction3.putExtra("action", "" + actionName3)
            intentAction3.putExtra("notification", ParcelHelper.marshall(notificationModel))
            val pendingIntentAction3 = PendingIntent.getBroadcast(context.applicationContext, notificationModel.notifyId!!, intentAction3, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            mBuilder.addAction(R.drawable.ic_notification_small, actionName1, pendingIntentAction1)
                .addAction(R.drawable.ic_notification_small, actionName3, pendingIntentAction3)


        } else if (notificationModel.screenType == "chart" || notificationModel.screenType == "caloriechart" || notificationModel.screenType == "weightchart") {
            //Chart

            val actionName = context.resources.getString(R.string.str_notification_view)

            val intentAction = Intent(context, ActionReceiver::class.java)
            intentAction.action = System.currentTimeMillis().toString() + actionName
            intentAction.putExtra("action", "" + actionName)
            intentAction.putExtra("notification", ParcelHelper.marshall(notificationModel))
            val pendingIntentAction = PendingIntent.getBroadcast(context.applicationContext, notificationModel.notifyId!!, intentAction, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            mBuilder.addAction(R.drawable.ic_notification_small, actionName, pendingIntentAction)

        }

        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The URI names a raw resource of this package by soundName; it is used only when sound is
        // enabled.
        val soundUri: Uri = Uri.parse("android.resource://${context.packageName}/${notificationModel.soundName}")

        // Recreated on every call; on Android 8+ a channel's sound and importance apply only when
        // it is first created, so later edits here do not reach existing installs.
        val mChannel = NotificationChannel("reminder_channel_02", "Reminders", NotificationManager.IMPORTANCE_DEFAULT)
        // The channel stays silent so the sound comes from the Ringtone played below, which can
        // then obey the app's own sound preference.
        mChannel.setSound(null, null)
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        mChannel.enableLights(true)
        mChannel.enableVibration(true)
        // Removes the older channel id so only reminder_channel_02 appears in system settings.
        if (notificationManager.getNotificationChannel("reminder_channel_01") != null)
            notificationManager.deleteNotificationChannel("reminder_channel_01")
        notificationManager.createNotificationChannel(mChannel)

        // Priority 1 is high priority; it matters only below Android 8, where channels do not set
        // importance.
        mBuilder.setPriority(1)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name) + " - " + notificationModel.notifiHabitName)
                .setContentText(notificationModel.notificationTitle)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))

        // Sound plays only when the app's preference is on and Do Not Disturb is not in
        // priority-only mode.
        if (PrefrenceHelper.getSoundOnOff(HMApplication.getInstance())) {
            if (notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
                mBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
                try {
                    val attributes: AudioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                    val soundUri1: Uri = Uri.parse("android.resource://${context.packageName}/${notificationModel.soundName}")
                    // Playback is started directly and not stopped here; any failure to load or
                    // play the sound is printed and the notification is still posted.
                    val ringtone: Ringtone = RingtoneManager.getRingtone(context.applicationContext, soundUri1)
                    ringtone.audioAttributes = attributes
                    ringtone.play()
                } catch (e: Exception){
                    e.printStackTrace()
                }

            }
        }





        // Tapping the body opens MainActivity. Request code 0 is shared by all reminders, so they
        // all use one PendingIntent.
        val intent = Intent(context.applicationContext, MainActivity::class.java)

        val pendingIntent = PendingIntent.getActivity(
            context.applicationContext,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        mBuilder.setContentIntent(pendingIntent)


        notificationManager.notify(notificationModel.notifyId!!, mBuilder.build())


    }

    /**
     * Broadcasts with no action are ignored. Unknown actions fall through the when and do nothing.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val app = HMApplication.getInstance()
        action?.let {
            when (it) {

                "android.intent.action.BOOT_COMPLETED", "com.ralvotia.habitminder.action.HMAlarm_Timer" -> {

                    // After a reboot alarms are gone, so the full schedule is rebuilt for the
                    // current date.
                    ReminderManager.scheduleNotificationForHabits(app, DateConvertHelper.getCurrentDate())
                    // triggered when phone boot completes or the alarm timer fires
                }

                "com.ralvotia.habitminder.action.HMAlarm" -> {
                    // triggered when alarm time reaches

                    if (!intent.hasExtra("notification"))
                        // An alarm without a model cannot be shown, so it is dropped.
                        return

                    // notificationTime is only updated later in showNotification, so the model
                    // keeps its scheduled values until then.
                    val notificationModel = ParcelHelper.unmarshall(intent.getByteArrayExtra("notification")!!, NotificationModel.CREATOR)

                    var validWithInTime = true

                    // Alarms without a notificationTime extra skip the lateness check and count as
                    // on time.
                    if (intent.hasExtra("notificationTime")) {
                        var pushNotificationTime = intent.getStringExtra("notificationTime")!!

                        validWithInTime = isWithinTenMinutes(pushNotificationTime)
                    }

                    // A habit deleted since scheduling yields null, and no reminder is shown.
                    findHabit(notificationModel.habitUniqueId!!)?.let { habit ->

                        if (validWithInTime) {
                            if (shouldNotify(habit, notificationModel, context)) {
                                showNotification(context, notificationModel)

                                try {
                                    // Handler() binds to this thread's looper, the main thread for
                                    // onReceive. Rescheduling happens only after a reminder was
                                    // actually shown. Any exception while posting is swallowed.
                                    Handler().postDelayed({
                                        rescheduleReminders(app)
                                    }, 1000)
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }


                }
            }
        }
    }


}
