/*
 * Completion callback for a note batch upload. On success it writes a synced state for every note
 * in the list through updateSyncNote, and it calls syncCompleted in both outcomes. The list it
 * holds decides which local rows are touched.
 */
package com.ralvotia.habitminder.cloudhelper

import android.util.Log
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class NoteUploadListener(
    private val helper: FireStoreSyncsHelper,
    private val noteList: ArrayList<NoteModel>,
    private val processType: FireStoreSyncsHelper.SyncProcessType
) : OnCompleteListener<Void> {

    override fun onComplete(it: Task<Void>) {
        if (it.isSuccessful) {
            for (index in 0 until noteList.size) {
                // The update model carries uniqueId and isArchived from the uploaded note, plus
                // cloudKitUpdate 0 and cloudKitSync 1.
                val noteModel = NoteModel()
                noteModel.uniqueId = noteList[index].uniqueId
                noteModel.isArchived = noteList[index].isArchived
                noteModel.cloudKitUpdate = 0
                noteModel.cloudKitSync = 1
                UpdateRecords.updateSyncNote(noteModel)
            }
            helper.syncCompleted(processType)
        } else {
            Log.d("sync Process", "note not sucessful" + it.exception!!)
            helper.syncCompleted(processType)
        }
    }
}
