/*
 * Receives data-layer changes from a paired wearable and mirrors them into the local database.
 * Each changed item on the "/data" path first overwrites two preferences, week start and sort
 * order. It then upserts habit rows and habit-log rows, matching each one by uniqueId against the
 * ids already stored. Logs are processed after habits within the same item. Finally a local
 * "refresh_wear" broadcast lets an open detail screen reload its counter from the updated rows.
 */
package com.ralvotia.habitminder.service

import android.content.ContentValues
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralvotia.habitminder.utils.HMApplication
import com.google.android.gms.common.data.FreezableUtils
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.WearableListenerService
import app.util.AppPreferences.companion as AppPreferences

class DataLayerListenerService : WearableListenerService() {

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        super.onDataChanged(dataEvents)

        val dataToSend = application as HMApplication
        // freezeIterable copies the events, so they stay readable after the framework releases the
        // buffer.
        val events: List<DataEvent> = FreezableUtils.freezeIterable(dataEvents) // freezes the buffer
        val iterator: Iterator<DataEvent> = events.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val path = event.dataItem.uri.getPath()
            Log.d("Jordan: ", "PATH $path")
            //make sure its the correct data type and path
            if ("/data" == path && event.type == 1) {
                val dataItem = event.dataItem
                //make sure its the correct data type
                if (dataItem.uri.getPath().compareTo("/data") == 0) {
                    val dataMap: DataMap = DataMapItem.fromDataItem(dataItem).dataMap

                    // DataMap returns 0 or false for a missing key, so these preferences are
                    // overwritten on every item even when the sender omitted them.
                    AppPreferences.setFirstDayOfWeek(dataToSend,dataMap.getInt("firstdayofweek"))

                    AppPreferences.setSortOrder(dataToSend,dataMap.getBoolean("sortorder"))


                    // A missing key gives null, which skips that whole section while the other can
                    // still run.
                    val getHabit = dataMap.getDataMapArrayList("habit")
                    val getHabitLog = dataMap.getDataMapArrayList("habitlog")

                    if (getHabit != null) {

                        // Existing ids are read once, before the loop, and every entry in the
                        // payload is checked against that snapshot.
                        val habitIdsListInTable = dataToSend!!.dbManager.getHabitUniqueIds(dataToSend)

                        for (i in getHabit.indices){



                            val habitItem = getHabit[i]
                            // Column names mirror the DataMap keys one for one. A missing string
                            // key stores null and a missing number stores 0.
                            val insertValues = ContentValues()

                            val uniqueId = habitItem.getString("uniqueId")
                            insertValues.put("allReminderTimes", habitItem.getString("allReminderTimes"))
                            insertValues.put("creationDate", habitItem.getString("creationDate"))
                            insertValues.put("currentWeight", habitItem.getFloat("currentWeight"))
                            insertValues.put("dayTime", habitItem.getInt("dayTime"))
                            insertValues.put("deleteDate", habitItem.getString("deleteDate"))
                            insertValues.put("frequency", habitItem.getString("frequency"))
                            insertValues.put("frequencyType", habitItem.getInt("frequencyType"))
                            insertValues.put("habitCategory", habitItem.getString("habitCategory"))
                            insertValues.put("habitColor", habitItem.getString("habitColor"))
                            insertValues.put("habitGoal", habitItem.getFloat("habitGoal"))
                            insertValues.put("habitIcon",habitItem.getString("habitIcon"))
                            insertValues.put("habitId", habitItem.getString("habitId"))
                            insertValues.put("habitName", habitItem.getString("habitName"))
                            insertValues.put("isArchived", habitItem.getInt("isArchived"))
                            insertValues.put("isCloudKitSync", habitItem.getInt("isCloudKitSync"))
                            insertValues.put("isCloudKitUpdate", habitItem.getInt("isCloudKitUpdate"))
                            insertValues.put("isHidden", habitItem.getInt("isHidden"))
                            insertValues.put("lastUpdatedDate", habitItem.getString("lastUpdatedDate"))
                            insertValues.put("reminderTimes", habitItem.getString("reminderTimes"))
                            insertValues.put("screenType", habitItem.getString("screenType"))
                            insertValues.put("sortOrder", habitItem.getString("sortOrder"))
                            insertValues.put("sound", habitItem.getString("sound"))
                            insertValues.put("unitType", habitItem.getString("unitType"))
                            insertValues.put("weightGoal", habitItem.getFloat("weightGoal"))

                            // Known ids are updated in place by uniqueId without rewriting that
                            // column. New ids get the uniqueId added and are inserted.
                            if(habitIdsListInTable.contains(uniqueId)){
                                dataToSend.dbManager.updateHabit(dataToSend,uniqueId,insertValues)
                            } else {
                                insertValues.put("uniqueId", uniqueId)
                                dataToSend.dbManager.insertHabit(dataToSend,insertValues)
                            }
                        }
                    }


                    if(getHabitLog != null) {

                        // Log ids are fetched separately from habit ids, again once, before this
                        // loop.
                        val habitLogIdsListInTable = dataToSend!!.dbManager.getHabitLogUniqueIds(dataToSend)

                        for (j in getHabitLog.indices){

                            val habitLogItem = getHabitLog[j]

                            val uniqueId = habitLogItem.getString("uniqueId")
                            val insertValue = ContentValues()


                            insertValue.put("category", habitLogItem.getString("category"))
                            insertValue.put("client", habitLogItem.getString("client"))
                            insertValue.put("dataValue", habitLogItem.getFloat("dataValue"))
                            insertValue.put("dateString", habitLogItem.getString("dateString"))
                            insertValue.put("endTime", habitLogItem.getString("endTime"))
                            insertValue.put("goalValue", habitLogItem.getFloat("goalValue"))
                            insertValue.put("habitId", habitLogItem.getString("habitId"))
                            insertValue.put("habitName", habitLogItem.getString("habitName"))
                            insertValue.put("habitUniqueId", habitLogItem.getString("habitUniqueId"))
                            insertValue.put("healthDataType", habitLogItem.getInt("healthDataType"))
                            insertValue.put("healthKitSync", habitLogItem.getInt("healthKitSync"))
                            insertValue.put("healthKitUUId", habitLogItem.getString("healthKitUUId"))
                            insertValue.put("isArchived", habitLogItem.getInt("isArchived"))
                            insertValue.put("isCloudKitSync", habitLogItem.getInt("isCloudKitSync"))
                            insertValue.put("isCloudKitUpdate", habitLogItem.getInt("isCloudKitUpdate"))
                            insertValue.put("isHealthKit", habitLogItem.getInt("isHealthKit"))
                            insertValue.put("isSummary", habitLogItem.getInt("isSummary"))
                            insertValue.put("lastUpdateDate", habitLogItem.getString("lastUpdateDate"))
                            insertValue.put("skippedStatus", habitLogItem.getInt("skippedStatus"))
                            insertValue.put("source", habitLogItem.getString("source"))
                            insertValue.put("startTime", habitLogItem.getString("startTime"))
                            insertValue.put("timestamp", habitLogItem.getString("timestamp"))
                            insertValue.put("unitType", habitLogItem.getString("unitType"))
                            insertValue.put("weeklyTimes", habitLogItem.getString("weeklyTimes"))


                            if(habitLogIdsListInTable.contains(uniqueId)){
                                // Every row received from the wearable is flagged with isWearSyncs
                                // = 1, whether it is updated or inserted.
                                insertValue.put("isWearSyncs", 1)
                                dataToSend.dbManager.updateHabitLog(dataToSend,uniqueId,insertValue)
                            } else {
                                insertValue.put("uniqueId", uniqueId)
                                insertValue.put("isWearSyncs", 1)
                                dataToSend.dbManager.insertHabitLog(dataToSend,insertValue)
                            }
                        }
                    }

                    // Sent once per "/data" item after both sections, even when both lists were
                    // absent. YesNoDetailActivity's refreshReceiver listens for this action.
                    val i = Intent("refresh_wear")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i)
                }
            }
        }
    }

    companion object

}
