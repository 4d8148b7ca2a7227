/*
 * Receives data items from a paired Wear OS device through the Wearable data layer and writes each
 * habit log they carry into the local database. For each changed item at "/dataWear", every
 * DataMap in its "habitlog" array is copied field by field into ContentValues and passed to
 * AddRecords.addHabitLogRecords together with its uniqueId. Once an item's logs are written,
 * reminders are refreshed, two local broadcasts go out, and a Firestore sync is attempted.
 */
package com.ralvotia.habitminder.wear;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvotia.habitminder.util.HMApplication;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;

import com.ralvotia.habitminder.cloudhelper.FireStoreSyncsHelper;
import com.ralvotia.habitminder.helper.dbhelper.AddRecords;
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper;

public final class DataLayerListenerServices extends WearableListenerService {
    /**
     * Only data items whose URI path is exactly this string are processed; every other path is
     * logged and skipped.
     */
    private final String dataWearPath = "/dataWear";

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        HMApplication application = HMApplication.Companion.getInstance();
        // Freezes each event into a list that does not depend on the buffer passed in, so the loop
        // reads stable copies.
        ArrayList<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        for (DataEvent event : events) {
            Uri uri = event.getDataItem().getUri();
            String path;
            // A missing URI gives a null path, which fails the equals check below, so the event is
            // skipped.
            if (uri != null) {
                path = uri.getPath();
            } else {
                path = null;
            }
            Log.d("Jordan: Phone Recevied", "Path: " + path);
            // Type 1 is a changed data item
            if (dataWearPath.equals(path) && event.getType() == 1) {
                DataItem dataItem = event.getDataItem();
                String itemPath = dataItem.getUri().getPath();
                if (itemPath.compareTo(dataWearPath) == 0) {
                    // The watch sends every log as one DataMap inside an array stored under the
                    // "habitlog" key.
                    ArrayList<DataMap> habitLogs = DataMapItem.fromDataItem(dataItem).getDataMap().getDataMapArrayList("habitlog");
                    Log.d("HabitMinder: ", "PHONE RECEVIED: " + habitLogs.size());
                    for (DataMap dataMap : habitLogs) {
                        String uniqueId = dataMap.getString("uniqueId");
                        dataMap.getFloat("dataValue");
                        dataMap.getString("unitType");
                        dataMap.getString("dateString");
                        // A fresh ContentValues for each log, so no value carries over between
                        // logs; keys missing from the DataMap read as null for strings and 0 for
                        // numbers.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("category", dataMap.getString("category"));
                        contentValues.put("client", dataMap.getString("client"));
                        contentValues.put("dataValue", Float.valueOf(dataMap.getFloat("dataValue")));
                        contentValues.put("dateString", dataMap.getString("dateString"));
                        contentValues.put("endTime", dataMap.getString("endTime"));
                        contentValues.put("goalValue", Float.valueOf(dataMap.getFloat("goalValue")));
                        contentValues.put("habitId", dataMap.getString("habitId"));
                        contentValues.put("habitName", dataMap.getString("habitName"));
                        contentValues.put("habitUniqueId", dataMap.getString("habitUniqueId"));
                        contentValues.put("healthDataType", Integer.valueOf(dataMap.getInt("healthDataType")));
                        contentValues.put("healthKitSync", Integer.valueOf(dataMap.getInt("healthKitSync")));
                        contentValues.put("healthKitUUId", dataMap.getString("healthKitUUId"));
                        contentValues.put("isArchived", Integer.valueOf(dataMap.getInt("isArchived")));
                        // The two cloud flags are fixed here instead of copied from the watch:
                        // isCloudKitSync is always 0 and isCloudKitUpdate is always 1.
                        contentValues.put("isCloudKitSync", 0);
                        contentValues.put("isCloudKitUpdate", 1);
                        contentValues.put("isHealthKit", Integer.valueOf(dataMap.getInt("isHealthKit")));
                        contentValues.put("isSummary", Integer.valueOf(dataMap.getInt("isSummary")));
                        contentValues.put("lastUpdateDate", dataMap.getString("lastUpdateDate"));
                        contentValues.put("skippedStatus", Integer.valueOf(dataMap.getInt("skippedStatus")));
                        contentValues.put("source", dataMap.getString("source"));
                        contentValues.put("startTime", dataMap.getString("startTime"));
                        contentValues.put("timestamp", dataMap.getString("timestamp"));
                        contentValues.put("unitType", dataMap.getString("unitType"));
                        contentValues.put("weeklyTimes", dataMap.getString("weeklyTimes"));
                        // uniqueId is the row key for the update and is stored with a new row.
                        contentValues.put("uniqueId", uniqueId);
                        AddRecords.Companion habitLogWriter = AddRecords.Companion;
                        HMApplication currentApplication = HMApplication.Companion.getInstance();
                        // One write per log, each keyed by that log's uniqueId.
                        habitLogWriter.addHabitLogRecords(currentApplication, contentValues, uniqueId);
                    }
                    // Runs once per data item after all of its logs are written, not once per log.
                    application.refreshReminders();
                    // Receivers must register these exact action strings, including the spelling
                    // "refersh_stats" used below.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_wear"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refersh_stats"));
                    // Any exception from the sync step is swallowed, so logs already saved are
                    // unaffected. setupHelper runs before the checks, and a sync starts only when
                    // the user is signed in with Google and has bought the app (sync is premium).
                    try {
                        FireStoreSyncsHelper.Companion syncManagerCompanion = FireStoreSyncsHelper.Companion;
                        syncManagerCompanion.getInstance().setupHelper(this);
                        if (PrefrenceHelper.Companion.getGoogleSignIn(application) && PrefrenceHelper.Companion.getIsAppPurchase(application)) {
                            syncManagerCompanion.getInstance().startSyncProcess();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
