/*
 * Turns a completed habit query on the ELSE path into HabitModel entries appended to habitList.
 * Then, whether or not the query succeeded, it clears the habit running flag and calls
 * processRecords with all three lists.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot

import java.util.ArrayList

import com.ralvotia.habitminder.model.dbmodel.NoteModel

class ElseServerHabitSuccessListener(private val syncHelper: FireStoreSyncsHelper,private val habitList:  ArrayList<HabitModel>,private  val habitLogList:  ArrayList<HabitLog>,private val noteList: ArrayList<NoteModel>, private val processType: FireStoreSyncsHelper.SyncProcessType):
    OnCompleteListener<QuerySnapshot> {
    override fun onComplete(task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            // True only when the batch size equals LIMIT: with LIMIT 20, 20 documents give true,
            // and 7 or 0 documents give false.
            syncHelper.isMoreHabitData = task.result!!.size() == syncHelper.LIMIT
            for (document in task.result!!) {
                val model = document.toObject(HabitModel::class.java)!!
                // Written on every pass, but it is always the batch's last document; an empty
                // batch skips the loop and leaves it unchanged.
                syncHelper.habitLastVisiable = task.result!!.documents[task.result!!.size() - 1]
                habitList.add(model)
            }
            Log.d("sync Process", "ELSE Fetch Server Habit Count ${habitList.size}")
            syncHelper.isHabitSyncsRunning = false
            syncHelper.processRecords(habitList, habitLogList, noteList, processType)
        } else {
            syncHelper.isHabitSyncsRunning = false
            syncHelper.processRecords(habitList, habitLogList, noteList, processType)
            Log.d("sync Process", "ELSE Error getting documents: ", task.exception)
        }
    }
}
