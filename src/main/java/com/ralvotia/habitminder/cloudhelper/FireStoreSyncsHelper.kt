/*
 * Two-way sync between the local database and Firestore for habits, habit logs and notes, all
 * stored under one document per signed-in user. startSyncProcess runs processSync on a new thread,
 * and each record type then goes through the same chain: fetchData, a paged getServerData query
 * ordered by serverTimeStamp, processRecords merging a page into local storage, uploadLocalUpdates
 * pushing local records, and syncCompleted. syncCompleted either repeats the current type or moves
 * on in the fixed order habit, habit log, note, and only then ends the sync. Paging cursors,
 * progress flags and the running/queued pair live in one shared instance from getInstance.
 * isSyncRunning and isSyncNeeded are changed under this instance's monitor. setupHelper must run
 * before a sync starts, and snapshot listening may only start once a sync has set docRef.
 */
package com.ralvotia.habitminder.cloudhelper

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.WriteBatch

import java.util.ArrayList

/**
 * The paging cursors and flags below persist across syncs, so a later sync continues after the
 * last page seen by an earlier one in the same instance.
 */
class FireStoreSyncsHelper : EventListener<QuerySnapshot> {

    /**
     * Non-null while a snapshot listener is attached; the observe methods attach only when it is
     * null, so each collection gets at most one listener from this instance.
     */
    private var habitRegistration: ListenerRegistration? = null
    private var habitLogRegistration: ListenerRegistration? = null
    private var noteRegistration: ListenerRegistration? = null
    /**
     * Points to HabitMinder/<uid>; initFireBase resets it at every sync start, so it follows
     * whoever is signed in at that moment.
     */
    private var docRef : DocumentReference? = null
    private var firestore: FirebaseFirestore? = null
    private var app: HMApplication? = null
    /**
     * Optional; each callback is skipped when it is null, and at the end of a sync
     * startNewListening is also skipped in that case.
     */
    private var onSyncListener: OnSyncListener? = null

    /**
     * Set when a start request arrives during a running sync; any number of such requests collapse
     * into one extra sync run at the end.
     */
    private var isSyncNeeded: Boolean = false
    /**
     * Guard that lets only one sync chain run at a time; set in processSync and cleared at the
     * very end of the note step or when docRef is null.
     */
    private var isSyncRunning: Boolean = false
    /**
     * True once processRecords has inserted at least one new record; it is reset after the refresh
     * broadcast.
     */
    private var isRefreshUI: Boolean = false
    /**
     * lateinit, so setupHelper must be called first, or initFireBase and the broadcasts throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context


    fun setOnSyncListener(listener: OnSyncListener) {
        this.onSyncListener = listener
    }

    /**
     * The cast throws ClassCastException unless the application object is HMApplication.
     */
    fun setupHelper(mContext: Context) {
        this.app = mContext.applicationContext as HMApplication
        this.mContext = mContext
    }

    /**
     * Every call creates and starts a thread; a second call during a running sync only queues
     * another run through processSync.
     */
    fun startSyncProcess() {
        SyncThread()
    }

    /**
     * Nulling each registration after removing it lets startNewListening attach fresh listeners
     * later.
     */
    public fun stopListening() {
        if (habitRegistration != null) {
            habitRegistration!!.remove()
            habitRegistration = null
        }
        if (habitLogRegistration != null) {
            habitLogRegistration!!.remove()
            habitLogRegistration = null
        }
        if (noteRegistration != null) {
            noteRegistration!!.remove()
            noteRegistration = null
        }
    }

    /**
     * A null uid or instance leaves docRef null, which stops the sync in processSync.
     */
    private fun initFireBase() {
        FirebaseApp.initializeApp(mContext)
        val auth: FirebaseAuth?
        auth = FirebaseAuth.getInstance()
        firestore = FirebaseFirestore.getInstance()
        if (auth != null && firestore != null  && auth.uid != null){
            // Each signed-in user has one document under HabitMinder. Without a uid, docRef is
            // null, and fetchData, getServerData and uploadLocalUpdates return early.
            docRef = (firestore!!).document("HabitMinder/" + auth.uid!!)
        } else {
            docRef = null
        }
    }

    /**
     * Precondition: docRef must be set, because each observe method uses docRef!! and throws
     * otherwise.
     */
    public fun startNewListening() {
        obeserverHabitChange()
        obeserverHabitLogChange()
        observerNoteChange()
    }

    /**
     * fetchData and getServerData set all three to true on entry; fetchData clears only the flag
     * of its own type when it skips the unique-id lookup.
     */
    internal var isHabitSyncsRunning = false
    internal var isHabitLogSyncsRunning = false
    internal var isNoteSyncsRunning = false

    /**
     * Read by syncCompleted: when true, the same record type is fetched again instead of moving to
     * the next one.
     */
    internal var isMoreHabitData = false
    internal var isMoreHabitLogData = false
    internal var isMoreNoteData = false

    /**
     * Paging cursor: the last document of the previous page. Server queries and snapshot listeners
     * start after it, and syncCompleted saves its uniqueId to preferences.
     */
    internal var habitLastVisiable: DocumentSnapshot? = null
    internal var habitLogLastVisiable: DocumentSnapshot? = null
    internal var noteLastVisiable: DocumentSnapshot? = null

    /**
     * Page size for getServerData. For example, with 120 server habits and the cursor advanced
     * after each page, the queries return 50, 50 and then 20 documents.
     */
    internal val LIMIT = 50

    /**
     * Listens only for documents ordered after the cursor, so changes to records that were already
     * paged in earlier are not reported to this listener.
     */
    public fun obeserverHabitChange() {

        var query: Query? = null
        if (habitLastVisiable != null) {
            query = docRef!!.collection("Habit").orderBy("serverTimeStamp", Query.Direction.ASCENDING).startAfter(habitLastVisiable!!)
        } else {
            query = docRef!!.collection("Habit").orderBy("serverTimeStamp", Query.Direction.ASCENDING)
        }
        if (query != null && habitRegistration == null) {
            habitRegistration = query.addSnapshotListener(HabitChangeObserver(this))
        }


    }

    public fun obeserverHabitLogChange() {

        var query: Query? = null
        if (habitLogLastVisiable != null) {
            query = docRef!!.collection("HabitLog").orderBy("serverTimeStamp", Query.Direction.ASCENDING).startAfter(habitLogLastVisiable!!)
        } else {
            query = docRef!!.collection("HabitLog").orderBy("serverTimeStamp", Query.Direction.ASCENDING)
        }

        if (habitLogRegistration == null) {
            habitLogRegistration = query.addSnapshotListener(HabitLogChangeObserver(this))
        }

    }

    public fun observerNoteChange() {

        var query: Query? = null
        if (noteLastVisiable != null) {
            query = docRef!!.collection("AddNote").orderBy("serverTimeStamp", Query.Direction.ASCENDING).startAfter(noteLastVisiable!!)
        } else {
            query = docRef!!.collection("AddNote").orderBy("serverTimeStamp", Query.Direction.ASCENDING)
        }

        if (query != null && noteRegistration == null) {
            noteRegistration = query.addSnapshotListener(NoteChangeObserver(this))
        }
    }


    /**
     * Left empty; the registrations use separate observer objects rather than this instance.
     */
    override fun onEvent(documentSnapshots: QuerySnapshot?, e: FirebaseFirestoreException?) {

    }


    @Synchronized
    private fun processSync() {
        Log.d("sync Process", "Going to start Sync Process")
        if (!isSyncRunning) {
            if (onSyncListener != null)
                onSyncListener!!.onSyncProcessStart()
            isSyncRunning = true
            Log.d("sync Process", "Sync Process Started")
            // Reads the current signed-in user on each sync, since docRef depends on the uid.
            initFireBase()
            if (docRef == null) {
                // Clearing the flag here lets a later call start again; without it every later
                // request would only be queued.
                isSyncRunning = false
                return
            }
            fetchData(SyncProcessType.habitProcess)
        } else {
            // No callback fires here; the queued run starts from syncCompleted.
            isSyncNeeded = true
            Log.d("sync Process", "Sync Process already Started")
        }
    }

    /**
     * A stored uniqueId from an earlier sync is looked up by its own query only when this instance
     * has no cursor yet, for example in a fresh process. Otherwise the paged server query runs
     * straight away.
     */
    private fun fetchData(processType: SyncProcessType) {
        if (docRef == null) return
        Log.d("sync Process", "FetchData ProcessType " + processType)
        this.isHabitSyncsRunning = true
        this.isHabitLogSyncsRunning = true
        this.isNoteSyncsRunning = true
        if (processType == SyncProcessType.habitProcess) {
            // The !! requires the preference getter to return a non-null string; an empty string
            // means no earlier sync saved an id.
            val uniqueID = PrefrenceHelper.getHabitUniqueId(HMApplication.getInstance())!!
            if (uniqueID.isNotEmpty() && habitLastVisiable == null) {
                Log.d("sync Process", "habit id is not empty")
                docRef!!.collection("Habit").whereEqualTo("uniqueId", uniqueID).get()
                        .addOnCompleteListener(FetchHabitSuccessListener(this, processType))
                        .addOnFailureListener(FetchHabitFailureListener(this, processType))
            } else {
                Log.d("sync Process", "no last habit id")
                this.isHabitSyncsRunning = false
                getServerData(processType)
            }
        } else if (processType == SyncProcessType.habitLogProcess) {
            this.isHabitLogSyncsRunning = true
            val uniqueID = PrefrenceHelper.getHabitLogUniqueId(HMApplication.getInstance())!!
            if (uniqueID.isNotEmpty() && habitLogLastVisiable == null) {
                Log.d("sync Process", "habitLog id is not empty")
                docRef!!.collection("HabitLog").whereEqualTo("uniqueId", uniqueID).get()
                        .addOnCompleteListener(FetchHabitLogSuccessListener(this, processType))
                        .addOnFailureListener(FetchHabitLogFailureListener(this, processType))
            } else {
                Log.d("sync Process", "no last habitLog id")
                this.isHabitLogSyncsRunning = false
                getServerData(processType)
            }
        } else if (processType == SyncProcessType.noteProcess) {
            this.isNoteSyncsRunning = true
            val uniqueID = PrefrenceHelper.getNoteUniqueId(HMApplication.getInstance())!!
            if (uniqueID.isNotEmpty() && noteLastVisiable == null) {
                docRef!!.collection("AddNote").whereEqualTo("uniqueId", uniqueID).get()
                        .addOnCompleteListener(FetchNoteSuccessListener(this, processType))
                        .addOnFailureListener(FetchNoteFailureListener(this, processType))
            } else {
                this.isNoteSyncsRunning = false
                getServerData(processType)
            }
        }
    }

    /**
     * Each type runs one query of at most LIMIT documents ordered by serverTimeStamp, starting
     * after the cursor if there is one. Fresh empty lists are handed to that query's listeners.
     */
    internal fun getServerData(processType: SyncProcessType) {
        Log.d("sync Process", "serverDara Process on going")
        this.isHabitSyncsRunning = true
        this.isHabitLogSyncsRunning = true
        this.isNoteSyncsRunning = true
        if (docRef == null) return
        Log.d("sync Process", "ServerData ProcessType " + processType)
        val habitData = ArrayList<HabitModel>()
        val habitLogData = ArrayList<HabitLog>()
        val otherData = ArrayList<NoteModel>()
        if (processType == SyncProcessType.habitProcess) {
            if (habitLastVisiable != null) {
                Log.d("sync Process", "serverDara HabitLastVisible not null")
                docRef!!.collection("Habit").orderBy("serverTimeStamp", Query.Direction.ASCENDING).startAfter(habitLastVisiable!!).limit(LIMIT.toLong()).get()
                        .addOnCompleteListener(ServerHabitSuccessListener(this, habitData, habitLogData, otherData, processType))
                        .addOnFailureListener(ServerHabitFailureListener(this, habitData, habitLogData, otherData, processType))
            } else {
                Log.d("sync Process", "serverDara HabitLastVisible null")
                docRef!!.collection("Habit").orderBy("serverTimeStamp", Query.Direction.ASCENDING).limit(LIMIT.toLong()).get()
                        .addOnCompleteListener(ElseServerHabitSuccessListener(this, habitData, habitLogData, otherData, processType))
                        .addOnFailureListener(ElseServerHabitFailureListener(this, habitData, habitLogData, otherData, processType))
            }
        } else if (processType == SyncProcessType.habitLogProcess) {
            if (habitLogLastVisiable != null) {
                Log.d("sync Process", "serverDara HabitLogLastVisible not null")
                docRef!!.collection("HabitLog").orderBy("serverTimeStamp", Query.Direction.ASCENDING).startAfter(habitLogLastVisiable!!).limit(LIMIT.toLong()).get()
                        .addOnCompleteListener(HabitLogFetchListener(this, habitLogData, habitData, otherData, processType))
                        .addOnFailureListener(HabitLogFetchFailureListener(this, habitData, habitLogData, otherData, processType))

            } else {
                Log.d("sync Process", "serverDara HabitLogLastVisible null")
                docRef!!.collection("HabitLog").orderBy("serverTimeStamp", Query.Direction.ASCENDING).limit(LIMIT.toLong()).get()
                        .addOnCompleteListener(HabitLogFetchElseListener(this, habitLogData, habitData, otherData, processType))
                        .addOnFailureListener(HabitLogFetchElseFailureListener(this, habitData, habitLogData, otherData, processType))
            }
        } else if (processType == SyncProcessType.noteProcess) {
            if (noteLastVisiable != null) {
                docRef!!.collection("AddNote").orderBy("serverTimeStamp", Query.Direction.ASCENDING).startAfter(noteLastVisiable!!).limit(LIMIT.toLong()).get()
                        .addOnCompleteListener(ServerNoteSuccessListener(this, otherData, habitData, habitLogData, processType))
                        .addOnFailureListener(ServerNoteFailureListener(this, habitData, habitLogData, otherData, processType))
            } else {
                docRef!!.collection("AddNote").orderBy("serverTimeStamp", Query.Direction.ASCENDING).limit(LIMIT.toLong()).get()
                        .addOnCompleteListener(NoteFetchListener(this, otherData, habitData, habitLogData, processType))
                        .addOnFailureListener(ServerNoteFailureAltListener(this, habitData, habitLogData, otherData, processType))
            }

        }
    }

    /**
     * Merges server records into local storage one type at a time, then always moves on to
     * uploadLocalUpdates for the same processType, even when all three lists are empty.
     */
    internal fun processRecords(habitList: ArrayList<HabitModel>,
                                habitLogList: ArrayList<HabitLog>, noteList: ArrayList<NoteModel>, processType: SyncProcessType) {
        Log.d("sync Process", "Start Process Record")
        Log.d("sync Process", "ProcessRecord ProcessType " + processType)
        val activeHabits = ArrayList<HabitModel>()
        val activeHabitsLog = ArrayList<HabitLog>()
        val activeNotes = ArrayList<NoteModel>()

        // A server record that wins is written with cloudKitSync 1 and cloudKitUpdate 0. A local
        // record with isCloudKitUpdate 0 is overwritten without a date check, while null or any
        // other value triggers a date comparison.
        val cloudKitSync = 1
        val cloudKitUpdate = 0
        isRefreshUI = false
        if (habitList.size > 0) {
            // SQL IN list of the server unique ids
            var inUniqueKey = "("
            // Builds the SQL IN list, doubling single quotes. For ids a and O'k the result is
            // ('a','O''k'), and a null uniqueId becomes the text 'null'.
            for (i in 0..habitList.size - 1) {
                if (i != 0) {
                    inUniqueKey += ","
                }
                inUniqueKey = inUniqueKey + "\'" + habitList[i].uniqueId?.replace("'", "''") + "\'"
            }
            inUniqueKey = inUniqueKey + ")"
            activeHabits.clear()
            activeHabits.addAll(FetchRecords.getSyncsActiveHabits(inUniqueKey))

            Log.d("sync Process", "Local Habit Record" + activeHabits.count())
            // No local match for any id in the page means every server record is new, so all are
            // inserted without comparing.
            if (activeHabits.size == 0) {
                Log.d("sync Process", "Insert all server habits")
                for (serverHabit in habitList) {

                    AddRecords.addFireStoreHabit(app, serverHabit, false)
                    isRefreshUI = true
                }
            } else {

                // Nested scan: each server habit is matched by uniqueId against the local matches,
                // which is quadratic in the page size, at most 50 by 50.
                for (serverHabit in habitList) {
                    var isExist = false
                    for (item in activeHabits) {
                        if (item.uniqueId.equals(serverHabit.uniqueId)) {
                            Log.d("sync Process", "Server Record locally exist")
                            isExist = true
                            val isLocalUpdated = item.isCloudKitUpdate   // if local record is updated
                            if (isLocalUpdated == null || isLocalUpdated != 0) {
                                // The !! requires a creationDate on the server habit and a date
                                // string that getDBDateTime can parse.
                                val serverUpdatedDate = DateConvertHelper.getDBDateTime(serverHabit.creationDate!!)!!
                                val localUpdatedDate = DateConvertHelper.getDBDateTime(item.creationDate!!)

                                // Strictly later only: if both dates are equal, the local record
                                // is kept.
                                if (serverUpdatedDate.after(localUpdatedDate)) {
                                    run { // If server updated date is greater than local updated date
                                        Log.d("sync Process", "Server win")
                                        serverHabit.cloudKitSync = cloudKitSync
                                        serverHabit.cloudKitUpdate = cloudKitUpdate
                                        AddRecords.addFireStoreHabit(app, serverHabit, true)
                                        // Removing while iterating is safe only because break
                                        // follows right away, so the iterator is never advanced
                                        // after the change.
                                        activeHabits.remove(item)
                                    }
                                }
                                else {

                                    Log.d("sync Process", "Local win")
                                }
                            }
                            else {

                                Log.d("sync Process", "Server win")
                                serverHabit.cloudKitSync = cloudKitSync
                                serverHabit.cloudKitUpdate = cloudKitUpdate
                                AddRecords.addFireStoreHabit(app, serverHabit, true)
                                activeHabits.remove(item)
                            }
                            break
                        }
                    }
                    // Only inserts set isRefreshUI; overwriting an existing local record does not
                    // trigger the refresh broadcast.
                    if (!isExist) {
                        // insert server habit
                        Log.d("sync Process", "insert server habit")
                        AddRecords.addFireStoreHabit(app, serverHabit, isExist)
                        isRefreshUI = true
                    }
                }
            }
        }

        // Same merge as for habits, except that the date compared is timestamp instead of
        // creationDate.
        if (habitLogList.size > 0) {
            var inUniqueKey = "("
            for (i in 0..habitLogList.size - 1) {
                if (i != 0) {
                    inUniqueKey += ","
                }
                inUniqueKey = inUniqueKey + "\'" + habitLogList[i].uniqueId?.replace("'", "''") + "\'"
            }
            inUniqueKey = inUniqueKey + ")"
            activeHabitsLog.clear()
            activeHabitsLog.addAll(FetchRecords.getSyncsActiveHabitsLog(inUniqueKey))
            Log.d("sync Process", "Local HabitLog Record" + activeHabitsLog.count())
            if (activeHabitsLog.size == 0) {
                Log.d("sync Process", "Insert all server habitsLog")
                for (server in habitLogList) {
                    AddRecords.addFireStoreHabitLog(server, false)
                    isRefreshUI = true
                }
            } else {

                for (server in habitLogList) {
                    var isExist = false
                    for (local in activeHabitsLog) {
                        if (local.uniqueId.equals(server.uniqueId)) {
                            Log.d("sync Process", "Server  HabitLog Record locally exist")
                            isExist = true
                            val isLocalUpdated = local.isCloudKitUpdate   // if local record is updated
                            if (isLocalUpdated == null || isLocalUpdated != 0) {
                                // Both timestamps must be non-null, and the server one must parse,
                                // or the !! throws.
                                val serverUpdatedDate = DateConvertHelper.getDBDateTime(server.timestamp!!)!!
                                val localUpdatedDate = DateConvertHelper.getDBDateTime(local.timestamp!!)

                                if (serverUpdatedDate.after(localUpdatedDate)) {
                                    run { // If server updated date is greater than local updated date
                                        Log.d("sync Process", "HabitLog Server win")
                                        server.isCloudKitSync = cloudKitSync
                                        server.isCloudKitUpdate = cloudKitUpdate
                                        AddRecords.addFireStoreHabitLog(server, true)
                                        activeHabitsLog.remove(local)
                                    }
                                }
                                else {

                                    Log.d("sync Process", "HabitLog Local win")
                                }
                            }
                            else {

                                Log.d("sync Process", "Server win")
                                server.isCloudKitSync = cloudKitSync
                                server.isCloudKitUpdate = cloudKitUpdate
                                AddRecords.addFireStoreHabitLog(server, true)
                                activeHabitsLog.remove(local)
                            }
                            break
                        }
                    }
                    if (!isExist) {
                        // insert server habitLog
                        Log.d("sync Process", "insert server habitLog")
                        AddRecords.addFireStoreHabitLog(server, isExist)
                        isRefreshUI = true
                    }
                }
            }

        }

        // Same merge again for notes, compared by lastUpdatedDate; here a local win leaves the
        // record alone without logging.
        if (noteList.size > 0) {

            var inUniqueKey = "("
            for (i in 0..noteList.size - 1) {
                if (i != 0) {
                    inUniqueKey += ","
                }
                inUniqueKey = inUniqueKey + "\'" + noteList[i].uniqueId?.replace("'", "''") + "\'"
            }
            inUniqueKey = inUniqueKey + ")"
            activeNotes.clear()
            activeNotes.addAll(FetchRecords.getSyncsActiveNote(inUniqueKey))
            if (activeNotes.size == 0) {
                for (server in noteList) {
                    AddRecords.addFireStoreNoteRecords(server, false)
                    isRefreshUI = true
                }
            } else {
                for (server in noteList) {
                    var isExist = false
                    for (local in activeNotes) {
                        if (local.uniqueId.equals(server.uniqueId)) {
                            isExist = true
                            val isLocalUpdated = local.isCloudKitUpdate
                            // cloudKitUpdate is 0, so this is the same null-or-nonzero test used
                            // for habits and logs.
                            if (isLocalUpdated == null || isLocalUpdated != cloudKitUpdate) {
                                val serverUpdatedDate = DateConvertHelper.getDBDateTime(server.lastUpdatedDate!!)!!
                                val localUpdatedDate = DateConvertHelper.getDBDateTime(local.lastUpdatedDate!!)
                                if (serverUpdatedDate.after(localUpdatedDate)) {
                                    server.cloudKitSync = cloudKitSync
                                    server.cloudKitUpdate = cloudKitUpdate
                                    AddRecords.addFireStoreNoteRecords(server, true)
                                    activeNotes.remove(local)
                                }
                            } else {

                                server.cloudKitSync = cloudKitSync
                                server.cloudKitUpdate = cloudKitUpdate
                                AddRecords.addFireStoreNoteRecords(server, true)
                                activeNotes.remove(local)
                            }
                            break
                        }
                    }
                    if (!isExist) {
                        AddRecords.addFireStoreNoteRecords(server, isExist)
                        isRefreshUI = true
                    }
                }
            }
        }

        if (isRefreshUI) {
            isRefreshUI = false
            // Sent through LocalBroadcastManager, so only receivers in this app registered for
            // "refresh_wear" get it.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("refresh_wear"))
        }

        // The upload step runs after the merge, so local records that won the date comparison are
        // still pending when the upload query reads them.
        uploadLocalUpdates(processType)
    }

    /**
     * Sends local records of the current type in one write batch. Each record uses its uniqueId as
     * the document id, so a second upload of the same record overwrites the same server document.
     */
    private fun uploadLocalUpdates(processType: SyncProcessType) {
        Log.d("sync Process", "Going to update localUpdates")
        Log.d("sync Process", "UploadLocalUpdates ProcessType " + processType)
        // Returning here calls neither the upload listeners nor syncCompleted.
        if (firestore == null || docRef == null) return

        if (processType === SyncProcessType.habitProcess) {
            val habit = FetchRecords.getSyncsLocalActiveHabits()
            Log.d("sync Process", "LocalUpdated HabitList" + habit.count())
            val batch = firestore!!.batch()
            if (habit.size > 0) {
                for (i in 0..habit.size - 1) {
                    val model = habit[i]
                    // The !! requires every record returned for upload to have a uniqueId.
                    val habitRef = docRef!!.collection("Habit").document(model.uniqueId!!)
                    batch.set(habitRef, model)

                }
            }

            if (habit.size > 0) {
                // The commit listeners get the uploaded list, so they work on exactly the records
                // that were sent.
                batch.commit().addOnCompleteListener(HabitUploadListener(this, habit, processType)).
                        addOnFailureListener(HabitUploadFailureListener(this, processType))
            } else {
                // With nothing to upload the chain moves on synchronously, on the thread that
                // called this method.
                syncCompleted(processType)
            }
        } else if (processType === SyncProcessType.habitLogProcess) {

            val habitLog = FetchRecords.getSyncsLocalActiveHabitsLog()
            Log.d("sync Process", "LocalUpdated HabitLogList" + habitLog.count())
            val batch = firestore!!.batch()
            if (habitLog.size > 0) {
                for (i in 0..habitLog.size - 1) {
                    val model = habitLog[i]
                    val habitRef = docRef!!.collection("HabitLog").document(model.uniqueId!!)
                    batch.set(habitRef, model)
                }
            }

            if (habitLog.size > 0) {
                batch.commit().addOnCompleteListener(HabitLogUploadListener(this, habitLog, processType)).
                        addOnFailureListener(HabitLogUploadFailureListener(this, processType))
            } else {
                syncCompleted(processType)
            }

        } else if (processType === SyncProcessType.noteProcess) {

            val note = FetchRecords.getSyncsLocalActiveNote()
            val batch = firestore!!.batch()
            if (note.size > 0) {
                for (i in 0..note.size - 1) {
                    val model = note[i]
                    val habitRef = docRef!!.collection("AddNote").document(model.uniqueId!!)
                    batch.set(habitRef, model)
                }
            }

            if (note.size > 0) {
                batch.commit().addOnCompleteListener(NoteUploadListener(this, note, processType)).
                        addOnFailureListener(NoteUploadFailureListener(this, processType))
            } else {
                syncCompleted(processType)
            }
        }
    }

    /**
     * Decides the next step in the chain: repeat this type, move to the next type, or finish the
     * sync. onSyncCycleEnd fires on every call, so once per page and type rather than once per
     * sync.
     */
    internal fun syncCompleted(processType: SyncProcessType) {
        Log.d("sync Process", "SyncCompleted ProcessType " + processType)
        if (onSyncListener != null)
            onSyncListener!!.onSyncCycleEnd()

        if (processType === SyncProcessType.habitProcess) {
            if (habitLastVisiable != null) {
                // Saves the cursor document's uniqueId so fetchData can resume from it in a later
                // instance; toObject and uniqueId must both be non-null.
                val serverData = habitLastVisiable!!.toObject(HabitModel::class.java)!!
                PrefrenceHelper.setHabitUniqueId(HMApplication.getInstance(), serverData.uniqueId!!)
            }
            // The same type is repeated while local records still await upload or isMoreHabitData
            // is set; for example, a page of exactly 50 with the flag set triggers another habit
            // fetch before logs.
            if ((FetchRecords.getSyncsLocalActiveHabits().size > 0) || isMoreHabitData) {
                fetchData(SyncProcessType.habitProcess)
            } else {
                Log.d("sync Process", "No MoreData Sync Completed " + processType)
                fetchData(SyncProcessType.habitLogProcess)
            }
        } else if (processType === SyncProcessType.habitLogProcess) {
            if (habitLogLastVisiable != null) {
                val serverData = habitLogLastVisiable!!.toObject(HabitLog::class.java)!!
                PrefrenceHelper.setHabitLogUniqueId(HMApplication.getInstance(), serverData.uniqueId!!)
            }
            if ((FetchRecords.getSyncsLocalActiveHabitsLog().size > 0) || isMoreHabitLogData) {
                fetchData(SyncProcessType.habitLogProcess)
            } else {
                Log.d("sync Process", "No MoreData Sync Completed " + processType)
                fetchData(SyncProcessType.noteProcess)
            }
        } else if (processType === SyncProcessType.noteProcess) {
            if (noteLastVisiable != null) {
                val serverData = noteLastVisiable!!.toObject(NoteModel::class.java)!!
                PrefrenceHelper.setNoteUniqueId(HMApplication.getInstance(), serverData.uniqueId!!)
            }
            if ((FetchRecords.getSyncsLocalActiveNote().size > 0) || isMoreNoteData) {
                fetchData(SyncProcessType.noteProcess)
            } else {
                Log.d("sync Process", "Sync Completed " + processType)
                // Runs under the same monitor as processSync; clearing isSyncRunning and taking
                // the queued flag in one step means a concurrent request either sees the sync
                // running and queues itself, or starts a new one.
                val runQueued = synchronized(this) {
                    isSyncRunning = false
                    val queued = isSyncNeeded
                    isSyncNeeded = false
                    queued
                }
                if (runQueued) {
                    // Starts a new thread for the queued run; this chain's callbacks end here.
                    startSyncProcess()
                } else {
                    if (onSyncListener != null) {
                        onSyncListener!!.onSyncProcessEnd()
                        // Listening starts only after a full sync, so its cursors come after the
                        // pages that were just merged.
                        startNewListening()
                    }
                }
            }
        }
    }

    /**
     * Sends the same broadcast as processRecords, but only if isRefreshUI was set again after
     * processRecords last cleared it.
     */
    fun updateUI(processType: SyncProcessType) {
        Log.d("sync Process", "UPDATE UI " + processType + " isRefreshUI  " + isRefreshUI)
        if (isRefreshUI) {
            isRefreshUI = false
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("refresh_wear"))
        }
    }

    /**
     * Starts itself from init. Firestore answers on the main thread, so nothing is left for this
     * thread's looper after processSync: it is quit there, and Looper.loop() returns once it has
     * run what was queued, which ends the thread.
     */
    private inner class SyncThread : Thread() {
        init {
            this.start()
        }

        override fun run() {
            // prepare must come first: myLooper() returns null on a thread without a looper, and
            // the !! below would throw.
            Looper.prepare()
            processSync()
            Looper.myLooper()!!.quitSafely()
            Looper.loop()
        }
    }

    /**
     * The declaration order matches the order in which syncCompleted runs the steps: habits, then
     * habit logs, then notes.
     */
    enum class SyncProcessType {
        habitProcess,
        habitLogProcess,
        noteProcess
    }

    /**
     * onSyncProcessStart fires once per sync that actually starts, onSyncCycleEnd at every
     * syncCompleted call, and onSyncProcessEnd only when the note step ends with no sync queued.
     */
    interface OnSyncListener {
        fun onSyncProcessStart()
        fun onSyncCycleEnd()
        fun onSyncProcessEnd()
    }

    var globalbatch: WriteBatch? = null


    companion object {

        private var mInstance: FireStoreSyncsHelper? = null

        /**
         * Creates the instance on the first call and returns that same one on later calls, so
         * every caller shares the cursors, flags and listener.
         */
        fun getInstance(): FireStoreSyncsHelper {
            mInstance ?: run {
                mInstance = FireStoreSyncsHelper()
            }
            return mInstance!!
        }

    }

}
