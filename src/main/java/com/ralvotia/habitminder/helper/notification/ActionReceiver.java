/*
 * Handles taps on notification action buttons by unpacking the NotificationModel carried as bytes
 * in the intent and branching on its screen type and the action label. Each branch either writes a
 * habit log for the notification's date or opens a screen for the habit. Logging branches fetch
 * the habit and its log for that date, derive the value for AddRecords from that log or from the
 * habit goal, then start the Firestore sync under Google sign-in, which relies on setupHelper
 * having run first. The notification is cancelled by its id once the branch finishes.
 */
package com.ralvotia.habitminder.helper.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvotia.habitminder.cloudhelper.FireStoreSyncsHelper;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.activity.HabitBreatheDetailActivity;
import com.ralvotia.habitminder.activity.habit.HabitMeditateDetailActivity;
import com.ralvotia.habitminder.activity.HabitRelaxDetailActivity;
import com.ralvotia.habitminder.activity.LaunchActivity;
import com.ralvotia.habitminder.model.NotificationModel;
import com.ralvotia.habitminder.model.dbmodel.HabitLog;
import com.ralvotia.habitminder.model.dbmodel.HabitModel;
import com.ralvotia.habitminder.util.HMApplication;

import com.ralvotia.habitminder.helper.dbhelper.AddRecords;
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords;
import com.ralvotia.habitminder.helper.logichelper.HomeLogic;
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper;
import com.ralvotia.habitminder.helper.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ActionReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        HMApplication globalData = (HMApplication) context.getApplicationContext();

        // The sync helper is set up here, before any branch, because each branch that writes a log
        // later calls startSyncProcess on the same singleton.
        if (PrefrenceHelper.Companion.getGoogleSignIn(globalData)) {
            FireStoreSyncsHelper.Companion.getInstance().setupHelper(context);
        }
        // Intents without the "notification" extra are ignored entirely, and nothing is cancelled
        // for them.
        if (intent.hasExtra("notification")) {
            NotificationModel notificationModel = ParcelHelper.unmarshall(intent.getByteArrayExtra("notification"), NotificationModel.CREATOR);
            // The action label is compared with equals in the hydrate, session and iDidit
            // branches, so a missing "action" extra there throws NullPointerException; the chart
            // branch never reads it.
            String action = intent.getStringExtra("action");
            HabitModel habitModel = null;

            if (notificationModel.getScreenType().equals("hydrate")) {
                Log.i("notification ", "hydrate");
                habitModel = globalData.dbManager.getHabitWithUniqueId(notificationModel.getHabitUniqueId());
                // The lookup takes a one-element list and returns logs keyed by habit unique id,
                // so habitlog is null when the habit has nothing logged for the notification time.
                HashMap<String, HabitLog> logArray = HomeLogic.Companion.getHabitDataForIdentifiers(globalData, notificationModel.getNotificationTime(), new ArrayList<>(Collections.singletonList(habitModel)));
                HabitLog habitlog = logArray.get(habitModel.getUniqueId());

                // Complete fills the remainder: with no log the whole goal is passed as both
                // values, otherwise it passes avg minus sum, so avg 8 and sum 5 logs 3 alongside
                // an average of 8.
                if (action.equals(context.getResources().getString(R.string.str_notification_complete))) {
                    float updatedValue;
                    float updatedActualValue;
                    if (habitlog == null) {
                        updatedValue = habitModel.getHabitGoal();
                        updatedActualValue = updatedValue;
                    } else {
                        updatedValue = habitlog.getAvg();
                        updatedActualValue = updatedValue - habitlog.getSum();
                    }
                    AddRecords.Companion.addHabitLogRecords(globalData, habitModel, notificationModel.getNotificationTime(), false, updatedActualValue, updatedValue, "", "", habitModel.getScreenType());

                    if (PrefrenceHelper.Companion.getGoogleSignIn(globalData)) {
                        FireStoreSyncsHelper.Companion.getInstance().startSyncProcess();
                    }

                    Log.i("notification ", "hydrate add complete");
                } else {
                    // Any other action is a quick-add button whose label holds the amount. The
                    // label is reduced by checkIsOnlyDigit and parsed, and Float.parseFloat throws
                    // NumberFormatException if the result is not a number.
                    float averagevalue;
                    if (habitlog == null) {
                        averagevalue = habitModel.getHabitGoal();
                    } else {
                        averagevalue = habitlog.getAvg();
                    }

                    float quickvalue = Float.parseFloat(Utility.Companion.checkIsOnlyDigit(action));
                    AddRecords.Companion.addHabitLogRecords(globalData, habitModel, notificationModel.getNotificationTime(), false, quickvalue, averagevalue, "", "", habitModel.getScreenType());
                    if (PrefrenceHelper.Companion.getGoogleSignIn(globalData)) {
                        FireStoreSyncsHelper.Companion.getInstance().startSyncProcess();
                    }
                }
            } else if (notificationModel.getScreenType().equals("sessionTrack") || notificationModel.getScreenType().equals("player") || notificationModel.getScreenType().equals("breath") || notificationModel.getScreenType().equals("relax")) {
                habitModel = globalData.dbManager.getHabitWithUniqueId(notificationModel.getHabitUniqueId());
                HashMap<String, HabitLog> logArray = HomeLogic.Companion.getHabitDataForIdentifiers(globalData, notificationModel.getNotificationTime(), new ArrayList<>(Collections.singletonList(habitModel)));
                HabitLog habitlog = logArray.get(habitModel.getUniqueId());

                if (action.equals(context.getResources().getString(R.string.str_notification_complete))) {
                    float updatedValue;
                    float updatedActualValue;
                    if (habitlog == null) {
                        updatedValue = habitModel.getHabitGoal();
                        updatedActualValue = updatedValue;
                    } else {
                        updatedValue = habitlog.getAvg();
                        updatedActualValue = updatedValue - habitlog.getSum();
                    }
                    AddRecords.Companion.addHabitLogRecords(globalData, habitModel, notificationModel.getNotificationTime(), false, updatedActualValue, updatedValue, "", "", habitModel.getScreenType());

                    if (PrefrenceHelper.Companion.getGoogleSignIn(globalData)) {
                        FireStoreSyncsHelper.Companion.getInstance().startSyncProcess();
                    }
                } else {
                    // Breath and relax have their own screens, while sessionTrack and player both
                    // open the meditate screen, each with the habit, an active flag of 0 and the
                    // notification time as the selected date.
                    Intent playIntent = null;

                    if (notificationModel.getScreenType().equals("breath")) {
                        playIntent = new Intent(context.getApplicationContext(), HabitBreatheDetailActivity.class);
                    } else if (notificationModel.getScreenType().equals("relax")) {
                        playIntent = new Intent(context.getApplicationContext(), HabitRelaxDetailActivity.class);
                    } else if (notificationModel.getScreenType().equals("sessionTrack") || notificationModel.getScreenType().equals("player")) {
                        playIntent = new Intent(context.getApplicationContext(), HabitMeditateDetailActivity.class);
                    }

                    if (playIntent != null) {
                        playIntent.putExtra("habitmodel", habitModel);
                        playIntent.putExtra("active", 0);
                        playIntent.putExtra("selectedDate", notificationModel.getNotificationTime());
                        // A receiver has no activity task of its own, so Android requires
                        // FLAG_ACTIVITY_NEW_TASK to start an activity from this context.
                        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(playIntent);
                    }
                }
            } else {
                if (notificationModel.getScreenType().equals("iDidit")) {
                    habitModel = globalData.dbManager.getHabitWithUniqueId(notificationModel.getHabitUniqueId());
                    HashMap<String, HabitLog> logArray = HomeLogic.Companion.getHabitDataForIdentifiers(globalData, notificationModel.getNotificationTime(), new ArrayList<>(Collections.singletonList(habitModel)));
                    HabitLog habitlog = logArray.get(habitModel.getUniqueId());

                    // Complete here records the average, or the goal when nothing is logged yet,
                    // as the value itself rather than as a remainder.
                    if (action.equals(context.getResources().getString(R.string.str_notification_complete))) {
                        float averagevalue;
                        float totalvalue;
                        if (habitlog == null) {
                            averagevalue = habitModel.getHabitGoal();
                        } else {
                            averagevalue = habitlog.getAvg();
                        }
                        totalvalue = averagevalue;
                        AddRecords.Companion.addHabitLogRecords(globalData, habitModel, notificationModel.getNotificationTime(), false, totalvalue, averagevalue, "", "", habitModel.getScreenType());

                        if (PrefrenceHelper.Companion.getGoogleSignIn(globalData)) {
                            FireStoreSyncsHelper.Companion.getInstance().startSyncProcess();
                        }
                    } else if (action.equals(context.getResources().getString(R.string.str_notification_plus))) {
                        float averagevalue;
                        float totalvalue;

                        if (habitlog == null) {
                            averagevalue = habitModel.getHabitGoal();
                        } else {
                            averagevalue = habitlog.getAvg();
                        }
                        totalvalue = FetchRecords.Companion.getDataValueiDigit(globalData, habitModel.getUniqueId(), notificationModel.getNotificationTime());

                        AddRecords.Companion.addHabitLogRecords(globalData, habitModel, notificationModel.getNotificationTime(), false, (totalvalue + 1), averagevalue, "", "", habitModel.getScreenType());

                        // Unlike the other branches, this sync also requires a network connection
                        // and checks sign-in through HMApplication.instance.
                        if (PrefrenceHelper.Companion.getGoogleSignIn(HMApplication.instance) && Utility.Companion.isNetworkConnected(context)) {
                            FireStoreSyncsHelper.Companion.getInstance().startSyncProcess();
                        }
                    }
                } else if (notificationModel.getScreenType().equals("chart") || notificationModel.getScreenType().equals("caloriechart") || notificationModel.getScreenType().equals("weightchart")) {
                    // View opens the habit, as a tap on its widget row does
                    Intent viewIntent = new Intent(context.getApplicationContext(), LaunchActivity.class);
                    viewIntent.putExtra("action", "widgetitem");
                    viewIntent.putExtra("uniqueid", notificationModel.getHabitUniqueId());
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewIntent);
                }
            }

            // Every path reaching here cancels the notification, including screen types and
            // actions that no branch handled, so the press dismisses it even when nothing was
            // logged or opened.
            Log.i("notification session", "cancel noti" + notificationModel.getScreenType());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationModel.getNotifyId());
        }
    }
}
