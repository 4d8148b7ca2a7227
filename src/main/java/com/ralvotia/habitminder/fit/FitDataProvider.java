/*
 * Moves fitness data between the app's habit logs and Google Fit, running the work on one
 * background HandlerThread. subscribe and unsubscribe start or stop recording of a DataType and
 * report success through GoogleFitResultCallBack. A successful subscribe can start
 * syncsFitnessData. That method queues a job tagged with SYNC_TOKEN, which reads history for each
 * enabled system habit since its last log and writes the results back as habit logs, summing steps
 * and calories into hourly totals. Each add method queues one write of a weight, hydration,
 * calorie or step value, dropping any queued sync first. The jobs call quit() on the worker from
 * their completion paths.
 */
package com.ralvotia.habitminder.fit;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.ralvotia.habitminder.helper.dbhelper.AddRecords;
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords;
import com.ralvotia.habitminder.helper.utils.DateConvertHelper;
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper;
import com.ralvotia.habitminder.helper.utils.WaterUtility;
import com.ralvotia.habitminder.model.dbmodel.HabitModel;
import com.ralvotia.habitminder.util.HMApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * The worker thread and its handler live in static fields that every instance shares. Only counter
 * and listener belong to the instance.
 */
public class FitDataProvider {
    /**
     * Log tag for the subscription and weight messages; the write methods log under their own
     * literal tags.
     */
    public static final String TAG = "StepCounter";
    /**
     * Set to the callback passed to subscribe or unsubscribe, while the completion code in those
     * methods calls the parameter directly.
     */
    public FitDataProvider.GoogleFitResultCallBack listener = null;
    /**
     * Counts the habits whose read has been issued in the current sync. The callbacks compare it
     * with the habit total to decide when to quit the worker.
     */
    int counter = 0;
    // Handler for running tasks in the background.
    private static Handler sWorkerQueue;

    // Thread used by sWorkerQueue.
    private static HandlerThread sWorkerThread;

    // Token that marks queued sync jobs.
    private static final Object SYNC_TOKEN = new Object();
    /**
     * Receives the results of recording-client calls. subscribe and unsubscribe call the matching
     * method only when the task succeeded and the callback is non-null.
     */
    public interface GoogleFitResultCallBack {
        public void googleFitSyncResult();

        /**
         * Called once subscribe success
         * @param datatype
         */
        public void googleFitSubscribeSuccess(DataType datatype);

        /**
         * Called once unsubscribe success
         * @param datatype
         */
        public void googleFitUnsubscribeSuccess(DataType datatype);
    }

    /**
     * Starts a thread named fitness-worker and binds sWorkerQueue to its looper. Because both
     * fields are static, each new instance replaces the thread and handler that all instances post
     * to. An instance must exist before any sync or add call posts work.
     */
    public FitDataProvider() {

        sWorkerThread = new HandlerThread("fitness-worker");
        // start() has to run before getLooper(), which returns null for a thread that is not yet
        // alive.
        sWorkerThread.start();
        sWorkerQueue = new Handler(sWorkerThread.getLooper());
    }

    /**
     * Asks the recording client to record datatype for the last signed-in account. With no account
     * nothing is sent and no callback fires. On success the callback is told first, then, if
     * isSyncs is true, a sync limited to the same datatype is queued.
     */
    public void subscribe(final Context context, Boolean isSyncs, GoogleFitResultCallBack resultCallBack, final DataType datatype) {
        listener = resultCallBack;
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount != null) {
            Fitness.getRecordingClient(context, googleSignInAccount)
                    .subscribe(datatype)
                    .addOnCompleteListener(
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // A failed subscription is only logged, and the callback gets
                                    // no failure notice.
                                    if (task.isSuccessful()) {
                                        if(resultCallBack != null){
                                            resultCallBack.googleFitSubscribeSuccess(datatype);
                                        }
                                        // Passing datatype through limits the sync to the type
                                        // just subscribed, because syncsFitnessData filters its
                                        // habits by that type.
                                        if(isSyncs){
                                            syncsFitnessData(context,datatype);
                                        }
                                        Log.i(TAG, "Successfully subscribed!");
                                    } else {
                                        Log.w(TAG, "There was a problem subscribing.", task.getException());
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // A failed task also reaches onComplete above, which logs the
                                    // same exception with its message.
                                    e.printStackTrace();
                                }
                            });

        }
    }

    /**
     * Mirrors subscribe. It stops recording datatype for the signed-in account and reports success
     * through the callback, with no sync afterwards.
     */
    public void unsubscribe(final Context context, GoogleFitResultCallBack resultCallBack, final DataType datatype) {
        listener = resultCallBack;

        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);

        if (googleSignInAccount != null) {
            Fitness.getRecordingClient(context, googleSignInAccount)
                    .unsubscribe(datatype)
                    .addOnCompleteListener(
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // On failure the warning is logged and the callback is not
                                    // called.
                                    if (task.isSuccessful()) {
                                        if(resultCallBack != null){
                                            resultCallBack.googleFitUnsubscribeSuccess(datatype);
                                        }
                                        Log.i(TAG, "Successfully unsubscribed!");
                                    } else {
                                        Log.w(TAG, "There was a problem unsubscribing.", task.getException());
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    e.printStackTrace();
                                }
                            });

        }
    }

    /**
     * Queues one job that brings Google Fit history into the logs of the enabled system habits. A
     * null datatype selects every habit whose sync preference is on, and a non-null one selects at
     * most the matching habit. For each habit the job reads from its last log, or its creation
     * date, up to now. Hydration and weight points are written one log per point, while steps and
     * calories are first summed per hour.
     */
    public void syncsFitnessData(final Context context, DataType datatype) {

        // Syncs are posted with SYNC_TOKEN, so this removes any sync still waiting in the shared
        // queue, while queued writes stay. A job that is already running is not interrupted. The
        // job posted next is the one that runs.
        sWorkerQueue.removeCallbacksAndMessages(SYNC_TOKEN);
        // Posting at the current uptime lets the job run as soon as the worker reaches it. This
        // overload attaches SYNC_TOKEN, which is what lets removeCallbacksAndMessages find and
        // drop the job while it waits.
        sWorkerQueue.postAtTime(new Runnable() {
            @Override
            public void run() {
                // The job runs on sWorkerThread, so the cast holds. The Task listeners below are
                // added without an executor and run on the main thread, so the worker is captured
                // here for them to quit.
                final HandlerThread worker = (HandlerThread) Thread.currentThread();

                // Holds the habit ids to sync. Each id is added only if its preference flag is on
                // and datatype is null or equals the matching type. Example: datatype TYPE_WEIGHT
                // with walk and weight sync both on yields just System_Weight.
                ArrayList<String> habitIds = new ArrayList<>();
                if(PrefrenceHelper.Companion.getGoogleFitWalkSyncs(HMApplication.instance)){
                    if(datatype == null || datatype.equals(DataType.TYPE_STEP_COUNT_DELTA))
                    {
                        habitIds.add("System_Walk");
                    }
                }
                if(PrefrenceHelper.Companion.getGoogleFitWeightSyncs(HMApplication.instance)){
                    if(datatype == null || datatype.equals(DataType.TYPE_WEIGHT))
                    {
                        habitIds.add("System_Weight");
                    }
                }
                // Hydration pairs with TYPE_HYDRATION here, and burned calories with
                // TYPE_CALORIES_EXPENDED below.
                if(PrefrenceHelper.Companion.getGoogleFitHydrateSyncs(HMApplication.instance)){
                    if(datatype == null || datatype.equals(DataType.TYPE_HYDRATION))
                    {
                        habitIds.add("System_Hydrate");
                    }
                }
                if(PrefrenceHelper.Companion.getGoogleFitCaloriesSyncs(HMApplication.instance)){
                    if(datatype == null || datatype.equals(DataType.TYPE_CALORIES_EXPENDED))
                    {
                        habitIds.add("System_BurnedCalories");
                    }
                }

                // With no habit selected, the else branch at the end quits the worker at once.
                if (habitIds.size() > 0) {
                    int m = habitIds.size();
                    // Builds a quoted, comma-separated list in parentheses. Example: System_Walk
                    // and System_Weight give ('System_Walk','System_Weight'), and a single id
                    // gives ('System_Hydrate').
                    String idList = "(";
                    for (int i = 0; i < m; i++) {
                        idList += "'" + habitIds.get(i) + "'";
                        // The last id closes the parenthesis instead of adding a comma, so no
                        // trailing comma is left.
                        if (i == m - 1) {
                            idList += ")";
                        } else {
                            idList += ",";
                        }
                    }

                    // The parenthesised list is handed to getHabitWithUniqueId, and each returned
                    // habit gets one history read.
                    ArrayList<HabitModel> habitModelArrayList = FetchRecords.Companion.getHabitWithUniqueId(HMApplication.instance, idList);
                    // count is the number of habits returned, and counter restarts at zero for
                    // this sync.
                    final int count = habitModelArrayList.size();
                    counter = 0;
                    for (final HabitModel model : habitModelArrayList) {
                        // counter rises before the habit's read is issued. When it equals count,
                        // the last habit's read has been requested, and that habit's callbacks are
                        // the ones that quit the worker.
                        counter++;

                        // The last log entry fixes where the read starts, and a habit with no logs
                        // starts from its creation date. requireNonNull throws if the habit has no
                        // unique id.
                        String startDateStr = FetchRecords.Companion.getHabitLogLastEntry(HMApplication.instance, Objects.requireNonNull(model.getUniqueId()));
                        if (startDateStr == null) {
                            startDateStr = model.getCreationDate();
                        }

                        Calendar startBucketTime = Calendar.getInstance();
                        // The start string is parsed by getDateFromString into the calendar that
                        // bounds the read from below.
                        startBucketTime.setTime(DateConvertHelper.Companion.getDateFromString(startDateStr));

                        Calendar endBucketTime = Calendar.getInstance();
                        // The read ends at the moment the job reaches this habit, so each habit's
                        // window may end a little later than the one before.
                        endBucketTime.setTime(new Date());

                        long startDateTime = startBucketTime.getTimeInMillis();
                        long endDateTime = endBucketTime.getTimeInMillis();

                        // A start that is not before now, such as a last log stamped now or later,
                        // skips the read. The else branch then only checks whether this was the
                        // last habit.
                        boolean isValiddate = startBucketTime.before(endBucketTime);
                        if (isValiddate) {
                            // The switch is on getHabitId. A value matching none of the four cases
                            // issues no read and goes no further.
                            switch (model.getHabitId()) {
                                case "System_Hydrate":
                                    Log.d("HabitMinder Data", "END TIME " + endDateTime);
                                    // The range runs from the habit's start to now in
                                    // milliseconds. Daily bucketing only groups the response,
                                    // because every bucket's points are flattened into logs below.
                                    // The last log is stamped to the second, so the read starts a
                                    // second later and leaves out the point that it came from.
                                    final DataReadRequest readWaterRequest = new DataReadRequest.Builder()
                                            .read(DataType.TYPE_HYDRATION)
                                            .bucketByTime(1, TimeUnit.DAYS)
                                            .setTimeRange(startDateTime + TimeUnit.SECONDS.toMillis(1), endDateTime, TimeUnit.MILLISECONDS)
                                            .build();
                                    // With no signed-in account, no read is issued for this habit
                                    // and none of its callbacks run.
                                    GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
                                    if (googleSignInAccount != null) {
                                        Fitness.getHistoryClient(context, googleSignInAccount)
                                                .readData(readWaterRequest)
                                                .addOnCompleteListener(new OnCompleteListener<DataReadResponse>() {
                                                    @Override
                                                    public void onComplete(Task<DataReadResponse> task) {
                                                        // Log stamps use yyyy-MM-dd HH:mm:ss in the default
                                                        // time zone, dropping the milliseconds. That second
                                                        // precision is why the read starts one second past
                                                        // the last log.
                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        if (task.isSuccessful()) {
                                                            DataReadResponse readData = task.getResult();
                                                            List<Bucket> list = readData.getBuckets();
                                                            // An unsuccessful task or an empty bucket list
                                                            // writes nothing but still reaches the quit check
                                                            // below.
                                                            if (list.size() > 0) {
                                                                for ( Bucket bucket : readData.getBuckets()) {
                                                                    for (  DataSet dataSet : bucket.getDataSets()) {
                                                                        // Points from every bucket and data set are written
                                                                        // one by one, so several readings on one day become
                                                                        // several logs.
                                                                        for ( DataPoint dp : dataSet.getDataPoints()) {
                                                                            // The volume float goes through
                                                                            // currentValueToUSOZDouble with unit "L", then
                                                                            // roundUp with 2, and the result is narrowed back to
                                                                            // float for the log.
                                                                            float value = (float) WaterUtility.Companion.roundUp(
                                                                                    WaterUtility.Companion.currentValueToUSOZDouble(dp.getValue(Field.FIELD_VOLUME).asFloat(), "L"),
                                                                                    2);
                                                                            // Each point becomes its own log, stamped with its
                                                                            // own timestamp to the second and carrying the
                                                                            // habit's goal and screen type.
                                                                            AddRecords.Companion.addHabitLogRecords(HMApplication.instance, model, dateFormat.format(dp.getTimestamp(TimeUnit.MILLISECONDS)),
                                                                                    false, value, model.getHabitGoal().floatValue(), "", "", model.getScreenType());
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Checked after the writes, so the worker is quit
                                                        // only from the callback of the last habit in the
                                                        // sync.
                                                        if (counter == count) {
                                                            worker.quit();
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        // A failed read still counts toward finishing the
                                                        // sync, so the last habit's failure also quits the
                                                        // worker.
                                                        if (counter == count) {
                                                            worker.quit();
                                                        }
                                                    }
                                                });
                                    }
                                    break;
                                // Weight follows the hydration path: each point becomes one log,
                                // with no summing.
                                case "System_Weight":
                                    // As for hydration, the read starts a second after the last log.
                                    final DataReadRequest readWeightRequest = new DataReadRequest.Builder()
                                            .read(DataType.TYPE_WEIGHT)
                                            .bucketByTime(1, TimeUnit.DAYS)
                                            .setTimeRange(startDateTime + TimeUnit.SECONDS.toMillis(1), endDateTime, TimeUnit.MILLISECONDS)
                                            .build();
                                    GoogleSignInAccount weightSignAccount = GoogleSignIn.getLastSignedInAccount(context);
                                    if (weightSignAccount != null) {
                                        Fitness.getHistoryClient(context, weightSignAccount)
                                                .readData(readWeightRequest)
                                                .addOnCompleteListener(new OnCompleteListener<DataReadResponse>() {


                                                    @Override
                                                    public void onComplete(Task<DataReadResponse> task) {
                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        if (task.isSuccessful()) {
                                                            DataReadResponse readData = task.getResult();
                                                            List<Bucket> list = readData.getBuckets();
                                                            if (list.size() > 0) {
                                                                for ( Bucket bucket : readData.getBuckets()) {
                                                                    for (  DataSet dataSet : bucket.getDataSets()) {
                                                                        for ( DataPoint dp : dataSet.getDataPoints()) {
                                                                            // The weight float goes through convertKGtoLBS and
                                                                            // then roundUp with 2 before it is stored.
                                                                            float value = (float) WaterUtility.Companion.roundUp(
                                                                                    WaterUtility.Companion.convertKGtoLBS(dp.getValue(Field.FIELD_WEIGHT).asFloat()),
                                                                                    2);
                                                                            // Uses the same stamp format as hydration, so the
                                                                            // next sync's one-second offset lands just past this
                                                                            // log.
                                                                            String stamp = dateFormat.format(dp.getTimestamp(TimeUnit.MILLISECONDS));
                                                                            AddRecords.Companion.addHabitLogRecords(HMApplication.instance, model, stamp, false, value, model.getHabitGoal().floatValue(),
                                                                                    "", "", model.getScreenType());
                                                                            Log.i(TAG, " Weight : " + dp.getValue(Field.FIELD_WEIGHT));
                                                                            Log.i(TAG, " Weight  Stamp: " + dateFormat.format(dp.getTimestamp(TimeUnit.MILLISECONDS)));
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // As with hydration, only the last habit's callback
                                                        // quits the worker.
                                                        if (counter == count) {
                                                            worker.quit();
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        if (counter == count) {
                                                            worker.quit();
                                                        }
                                                    }
                                                });
                                    }
                                    break;
                                // Unlike hydration and weight, the range starts exactly at the
                                // last log's time, with no one-second offset.
                                case "System_BurnedCalories":
                                    final DataReadRequest readCalReq = new DataReadRequest.Builder()
                                            .read(DataType.TYPE_CALORIES_EXPENDED)
                                            .bucketByTime(1, TimeUnit.DAYS)
                                            .setTimeRange(startDateTime, endDateTime, TimeUnit.MILLISECONDS)
                                            .build();
                                    GoogleSignInAccount calSignAccount = GoogleSignIn.getLastSignedInAccount(context);
                                    if (calSignAccount != null) {
                                        Fitness.getHistoryClient(context, calSignAccount)
                                                .readData(readCalReq)
                                                .addOnCompleteListener(new OnCompleteListener<DataReadResponse>() {
                                                    @Override
                                                    public void onComplete(Task<DataReadResponse> task) {
                                                        // Points are first copied into StepModel entries
                                                        // holding start, end and calories, then grouped into
                                                        // hourly totals before anything is written.
                                                        ArrayList<StepModel> arrGoogleData = new ArrayList<>();
                                                        if (task.isSuccessful()) {
                                                            DataReadResponse readData = task.getResult();
                                                            List<Bucket> list = readData.getBuckets();
                                                            if (list.size() > 0) {
                                                                for ( Bucket bucket : readData.getBuckets()) {
                                                                    for (  DataSet dataSet : bucket.getDataSets()) {
                                                                        for ( DataPoint dp : dataSet.getDataPoints()) {

                                                                            StepModel stepModel = new StepModel();
                                                                            stepModel.startDate = dp.getStartTime(TimeUnit.MILLISECONDS);
                                                                            stepModel.endDate = dp.getEndTime(TimeUnit.MILLISECONDS);
                                                                            // Each point keeps its own interval, so the grouping
                                                                            // below can place it by the hour of its start and
                                                                            // the time of its end.
                                                                            stepModel.calories = dp.getValue(Field.FIELD_CALORIES).asFloat();
                                                                            arrGoogleData.add(stepModel);
                                                                        }
                                                                    }
                                                                }

                                                                // bucketStart is reused: it first captures now, then
                                                                // is reset each time a bucket opens.
                                                                Calendar bucketStart = Calendar.getInstance();
                                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                                bucketStart.setTime(new Date());
                                                                // startDateStr and endDateStr begin at now, but
                                                                // isFirst starts false, so the first point always
                                                                // opens a fresh bucket before any comparison uses
                                                                // them.
                                                                String startDateStr = dateFormat.format(bucketStart.getTime());

                                                                // today is now as a string, used to cap bucket end
                                                                // stamps so that no log lies after the moment of the
                                                                // sync.
                                                                String today = dateFormat.format(bucketStart.getTime());
                                                                String endDateStr = dateFormat.format(bucketStart.getTime());


                                                                // isFirst is true while a bucket is open, meaning
                                                                // startDateStr and endDateStr describe it.
                                                                boolean isFirst = false;

                                                                ArrayList<StepModel> arrFinalStepData = new ArrayList<>();
                                                                // Running calorie total of the open bucket, reset
                                                                // each time a bucket closes.
                                                                float calories = 0;

                                                                // Sum the data points into hourly buckets, starting at the first point's hour
                                                                for (StepModel stepModel : arrGoogleData) {
                                                                    // milliStartDate holds the point's end time,
                                                                    // formatted, and it is this value that is tested
                                                                    // against the bucket.
                                                                    String milliStartDate  = dateFormat.format(stepModel.endDate);

                                                                    // Timestamps are compared as "yyyy-MM-dd HH:mm:ss"
                                                                    // strings. The fields are fixed-width, zero-padded
                                                                    // and 24-hour, so string order matches time order. A
                                                                    // point whose end time lies within [startDateStr,
                                                                    // endDateStr] adds its calories to the running
                                                                    // total. Any other point closes the bucket: the
                                                                    // total is stored with the bucket end as its stamp,
                                                                    // and the point opens the bucket of its own hour.
                                                                    // Example: in bucket 09:00:00–10:00:00, points ending
                                                                    // 09:15 (30 kcal) and 09:50 (20 kcal) sum to 50. A
                                                                    // point from 14:05 to 14:06 then stores 50 at
                                                                    // 10:00:00 and starts 14:00:00–15:00:00 with its own
                                                                    // calories.
                                                                    if (isFirst && !(milliStartDate.compareTo(startDateStr) >= 0 && milliStartDate.compareTo(endDateStr) <= 0)) {
                                                                        StepModel stepData = new StepModel();
                                                                        stepData.calories = calories;
                                                                        stepData.timestamp = endDateStr;
                                                                        arrFinalStepData.add(stepData);

                                                                        // Reset, so the point that closed the bucket starts
                                                                        // the next total from zero.
                                                                        calories = 0;
                                                                        isFirst = false;
                                                                    }

                                                                    // A point that opens a bucket (the first, or one past
                                                                    // the bucket before) fixes it. Its start time is cut
                                                                    // to the whole hour, and the bucket ends one hour
                                                                    // later. Example: a start of 09:20:13 gives
                                                                    // 09:00:00–10:00:00.
                                                                    if (!isFirst) {
                                                                        bucketStart.setTimeInMillis(stepModel.startDate);
                                                                        bucketStart.set(Calendar.MINUTE, 0);
                                                                        bucketStart.set(Calendar.SECOND, 0);
                                                                        bucketStart.set(Calendar.MILLISECOND, 0);
                                                                        startDateStr = dateFormat.format(bucketStart.getTime());

                                                                        // add rolls the larger fields over, so a bucket
                                                                        // opening at 23:00:00 ends at 00:00:00 on the next
                                                                        // day.
                                                                        bucketStart.add(Calendar.HOUR, 1); // add 1 hour here
                                                                        endDateStr = dateFormat.format(bucketStart.getTime());
                                                                        isFirst = true;
                                                                    }

                                                                    // An end past now is cut back to now. Example: at
                                                                    // 14:37:12, bucket 14:00:00–15:00:00 gets end
                                                                    // 14:37:12. The capped end then serves as the
                                                                    // bucket's upper bound for later points.
                                                                    if(endDateStr.compareTo(today) > 0){
                                                                        endDateStr = today;
                                                                    }
                                                                    // Added after any close or open, so the point counts
                                                                    // in the bucket it fell into or the one it just
                                                                    // opened.
                                                                    calories += stepModel.calories;
                                                                }
                                                                // The open bucket is always stored after the loop.
                                                                // With no points at all this is a zero total stamped
                                                                // now, which the filter below skips.
                                                                StepModel stepData = new StepModel();
                                                                stepData.calories = calories;
                                                                stepData.timestamp = endDateStr;
                                                                arrFinalStepData.add(stepData);

                                                                for (StepModel deltaModel : arrFinalStepData) {
                                                                    // Only positive totals are written, one log per
                                                                    // hourly bucket, stamped at the bucket's end or at
                                                                    // now if that end was capped.
                                                                    if (deltaModel.calories > 0) {
                                                                        AddRecords.Companion.addHabitLogRecords(HMApplication.instance, model, deltaModel.timestamp, false, deltaModel.calories, model.getHabitGoal().floatValue(),
                                                                                "", "", model.getScreenType());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Reached on success and on an unsuccessful task
                                                        // alike, so the last habit always runs this check
                                                        // once its read completes.
                                                        if (counter == count) {
                                                            worker.quit();
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        if (counter == count) {
                                                            worker.quit();
                                                        }
                                                    }
                                                });
                                    }
                                    break;
                                // Steps follow the calorie path: the read starts at the last log
                                // with no offset, and the results are summed per hour.
                                case "System_Walk":
                                    final DataReadRequest readDeltaRequest = new DataReadRequest.Builder()
                                            .read(DataType.TYPE_STEP_COUNT_DELTA)
                                            .bucketByTime(1, TimeUnit.DAYS)
                                            .setTimeRange(startDateTime, endDateTime, TimeUnit.MILLISECONDS)
                                            .build();

                                    GoogleSignInAccount deltaSignAccount = GoogleSignIn.getLastSignedInAccount(context);
                                    if (deltaSignAccount != null) {
                                        Fitness.getHistoryClient(context, deltaSignAccount)
                                                .readData(readDeltaRequest)
                                                .addOnCompleteListener(new OnCompleteListener<DataReadResponse>() {
                                                    @Override
                                                    public void onComplete(Task<DataReadResponse> task) {
                                                        ArrayList<StepModel> arrGoogleData = new ArrayList<>();
                                                        if (task.isSuccessful()) {
                                                            DataReadResponse readData = task.getResult();
                                                            List<Bucket> list = readData.getBuckets();
                                                            if (list.size() > 0) {
                                                                for ( Bucket bucket : readData.getBuckets()) {
                                                                    for (  DataSet dataSet : bucket.getDataSets()) {
                                                                        for ( DataPoint dp : dataSet.getDataPoints()) {

                                                                            StepModel stepModel = new StepModel();
                                                                            stepModel.startDate = dp.getStartTime(TimeUnit.MILLISECONDS);
                                                                            stepModel.endDate = dp.getEndTime(TimeUnit.MILLISECONDS);
                                                                            // Every field of the point's type is read as an int
                                                                            // into step, so the value kept is the last field's.
                                                                            for ( Field field : dp.getDataType().getFields()) {
                                                                                stepModel.step = dp.getValue(field).asInt();
                                                                            }
                                                                            arrGoogleData.add(stepModel);
                                                                        }
                                                                    }
                                                                }

                                                                // The grouping below repeats the calorie logic with
                                                                // an int step total in place of a float.
                                                                Calendar bucketStart = Calendar.getInstance();
                                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                                bucketStart.setTime(new Date());
                                                                String startDateStr = dateFormat.format(bucketStart.getTime());

                                                                String today = dateFormat.format(bucketStart.getTime());
                                                                String endDateStr = dateFormat.format(bucketStart.getTime());


                                                                boolean isFirst = false;

                                                                ArrayList<StepModel> arrFinalStepData = new ArrayList<>();
                                                                // Running step total of the open bucket, reset each
                                                                // time a bucket closes.
                                                                int step = 0;

                                                                // Sum the data points into hourly buckets, starting at the first point's hour
                                                                for (StepModel stepModel : arrGoogleData) {
                                                                    String milliStartDate  = dateFormat.format(stepModel.endDate);

                                                                    // Same hourly rule as the calorie case, applied to
                                                                    // step counts. Example: in bucket 07:00:00–08:00:00,
                                                                    // points ending 07:10 (400 steps) and 07:55 (600)
                                                                    // total 1000. A point from 08:15 to 08:20 stores 1000
                                                                    // stamped 08:00:00 and starts 08:00:00–09:00:00
                                                                    // with its own steps.
                                                                    if (isFirst && !(milliStartDate.compareTo(startDateStr) >= 0 && milliStartDate.compareTo(endDateStr) <= 0)) {
                                                                        StepModel stepData = new StepModel();
                                                                        stepData.step = step;
                                                                        stepData.timestamp = endDateStr;
                                                                        arrFinalStepData.add(stepData);

                                                                        // Reset, so the point that closed the bucket starts
                                                                        // the next total from zero.
                                                                        step = 0;
                                                                        isFirst = false;
                                                                    }

                                                                    // A step point that opens a bucket sets it, as in
                                                                    // the calorie case. Example: a start of 18:05:40
                                                                    // gives 18:00:00–19:00:00.
                                                                    if (!isFirst) {
                                                                        bucketStart.setTimeInMillis(stepModel.startDate);
                                                                        bucketStart.set(Calendar.MINUTE, 0);
                                                                        bucketStart.set(Calendar.SECOND, 0);
                                                                        bucketStart.set(Calendar.MILLISECOND, 0);
                                                                        startDateStr = dateFormat.format(bucketStart.getTime());

                                                                        bucketStart.add(Calendar.HOUR, 1); // add 1 hour here
                                                                        endDateStr = dateFormat.format(bucketStart.getTime());
                                                                        isFirst = true;
                                                                    }

                                                                    // Caps the stamp at now, as in the calorie case, so
                                                                    // the newest bucket is stamped no later than the
                                                                    // sync.
                                                                    if(endDateStr.compareTo(today) > 0){
                                                                        endDateStr = today;
                                                                    }
                                                                    step = step + stepModel.step;
                                                                }
                                                                // The open bucket is stored after the loop, and a
                                                                // zero total from an empty read is filtered out
                                                                // below.
                                                                StepModel stepData = new StepModel();
                                                                stepData.step = step;
                                                                stepData.timestamp = endDateStr;
                                                                arrFinalStepData.add(stepData);

                                                                for (StepModel deltaModel : arrFinalStepData) {
                                                                    // Only buckets with steps become logs, and the int
                                                                    // total is passed as the value.
                                                                    if (deltaModel.step > 0) {
                                                                        AddRecords.Companion.addHabitLogRecords(HMApplication.instance, model, deltaModel.timestamp, false, deltaModel.step, model.getHabitGoal().floatValue(),
                                                                                "", "", model.getScreenType());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        if (counter == count) {
                                                            worker.quit();
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        if (counter == count) {
                                                            worker.quit();
                                                        }
                                                    }
                                                });
                                    }
                                    break;
                            }
                        } else {
                            // A skipped habit may still be the last one, so this branch runs the
                            // quit check itself.
                            try {
                                if (counter == count) {
                                    worker.quit();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Nothing was selected, so the worker is quit without any read.
                    worker.quit();
                }
            }
        }, SYNC_TOKEN, SystemClock.uptimeMillis());

    }

    /**
     * When weight sync is on, queues a write of one weight value at the time parsed from date.
     * Queued syncs are dropped first, and the write is posted without SYNC_TOKEN, so a later sync
     * call cannot remove it.
     */
    public void addWeightFitnessData(final Context context, final float value, final String date) {
        if (PrefrenceHelper.Companion.getGoogleFitWeightSyncs(HMApplication.instance)) {
            sWorkerQueue.removeCallbacksAndMessages(SYNC_TOKEN);
            sWorkerQueue.post(new Runnable() {
                @Override
                public void run() {
                    // Captured so the insert listeners can quit the worker after the write.
                    final HandlerThread worker = (HandlerThread) Thread.currentThread();

                    // The data set is bound to a raw weight source under this app's package, so
                    // its point must come from createDataPoint.
                    DataSet dataSet = DataSet.create(
                            new DataSource.Builder()
                                    .setAppPackageName(context)
                                    .setDataType(DataType.TYPE_WEIGHT)
                                    .setType(DataSource.TYPE_RAW)
                                    .build());

                    final DataPoint dataPoint = dataSet.createDataPoint();

                    Calendar startCal = Calendar.getInstance();
                    // date is parsed by getCurrentDateFromString, and the point is an instant at
                    // that time.
                    startCal.setTime(DateConvertHelper.Companion.getCurrentDateFromString(date));
                    dataPoint.setTimestamp(startCal.getTimeInMillis(), TimeUnit.MILLISECONDS);
                    // value is stored as given, with no unit conversion here.
                    dataPoint.getValue(Field.FIELD_WEIGHT).setFloat(value);

                    dataSet.add(dataPoint);
                    GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);

                    // Without an account the worker is quit and nothing is written.
                    if (googleSignInAccount != null) {
                        Fitness.getHistoryClient(context, googleSignInAccount)
                                .insertData(dataSet)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e("GoogleFit", " Weight Write Fail " + e.getMessage());
                                        worker.quit();
                                    }
                                })
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.e("GoogleFit", "Weight Write Successful");
                                        } else {
                                            Log.e("GoogleFit", "" + task.getException().getMessage());
                                        }
                                        // The worker is quit once the insert completes, whether or
                                        // not it succeeded.
                                        worker.quit();
                                    }
                                });
                    } else {
                        worker.quit();
                    }
                }
            });
        }
    }

    /**
     * Same queueing as the weight write, for a hydration volume. The point is built with
     * DataPoint.builder, and the whole build and insert setup sits in a try, so an exception is
     * logged and the worker quit.
     */
    public void addHydrationFitnessData(final Context context, final float value, final String date) {
        if (PrefrenceHelper.Companion.getGoogleFitHydrateSyncs(HMApplication.instance)) {
            sWorkerQueue.removeCallbacksAndMessages(SYNC_TOKEN);
            sWorkerQueue.post(new Runnable() {
                @Override
                public void run() {
                    final HandlerThread worker = (HandlerThread) Thread.currentThread();
                    DataSource volumeSource = new DataSource.Builder()
                            .setAppPackageName(context)
                            .setDataType(DataType.TYPE_HYDRATION)
                            .setType(DataSource.TYPE_RAW)
                            .build();

                    DataPoint dataPoint = null;

                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(DateConvertHelper.Companion.getCurrentDateFromString(date));
                    long startTime = startCal.getTimeInMillis();

                    try {
                        // FIELD_VOLUME takes value as given, and the point is an instant at the
                        // parsed time.
                        dataPoint = DataPoint.builder(volumeSource)
                                .setField(Field.FIELD_VOLUME, value)
                                .setTimestamp(startTime, TimeUnit.MILLISECONDS)
                                .build();

                        DataSet dataSet = DataSet.builder(volumeSource)
                                .add(dataPoint)
                                .build();

                        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);

                        if (googleSignInAccount != null) {
                            Fitness.getHistoryClient(context, googleSignInAccount)
                                    .insertData(dataSet)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Log.e("GoogleFit", " Hydration Write Fail " + e.getMessage());
                                            worker.quit();
                                        }
                                    })
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Log.e("GoogleFit", "Hydration Write Successful");
                                            } else {
                                                Log.e("GoogleFit", "" + task.getException().getMessage());
                                            }
                                            worker.quit();
                                        }
                                    });
                        } else {
                            worker.quit();
                        }

                    } catch (Exception e){
                        Log.d("HabitMinder", ""+e.getMessage());
                        e.printStackTrace();
                        worker.quit();
                    }
                }
            });
        }
    }

    /**
     * Writes one calorie value, again dropping queued syncs first, as an interval point on a raw
     * source with stream name caloriesSource.
     */
    public void addCaloriesFitnessData(final Context context, final float value, final String date) {
        if (PrefrenceHelper.Companion.getGoogleFitCaloriesSyncs(HMApplication.instance)) {
            sWorkerQueue.removeCallbacksAndMessages(SYNC_TOKEN);
            sWorkerQueue.post(new Runnable() {
                @Override
                public void run() {
                    final HandlerThread worker = (HandlerThread) Thread.currentThread();
                    DataSource caloriesSource = new DataSource.Builder()
                            .setAppPackageName(context)
                            .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                            .setType(DataSource.TYPE_RAW)
                            .setStreamName("caloriesSource")
                            .build();

                    DataPoint dataPoint = null;

                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(DateConvertHelper.Companion.getCurrentDateFromString(date));
                    long startTime = startCal.getTimeInMillis();
                    // Calories need an interval, so startCal is moved back one second. The
                    // interval passed below runs from one second before the parsed time to that
                    // time. Example: 10:30:00 gives 10:29:59 to 10:30:00.
                    startCal.add(Calendar.SECOND, -1);
                    long endTime = startCal.getTimeInMillis();

                    try {
                        // setTimeInterval takes the earlier time first, which here is endTime,
                        // followed by startTime.
                        dataPoint = DataPoint.builder(caloriesSource)
                                .setField(Field.FIELD_CALORIES, value)
                                .setTimeInterval(endTime, startTime, TimeUnit.MILLISECONDS)
                                .build();

                        DataSet dataSet = DataSet.builder(caloriesSource)
                                .add(dataPoint)
                                .build();

                        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);

                        if (googleSignInAccount != null) {
                            Fitness.getHistoryClient(context, googleSignInAccount)
                                    .insertData(dataSet)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Log.e("GoogleFit", " Calories Write Fail " + e.getMessage());
                                            worker.quit();
                                        }
                                    })
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Log.e("GoogleFit", "Calories Write Successful");
                                            } else {
                                                Log.e("GoogleFit", "" + task.getException().getMessage());
                                            }
                                            worker.quit();
                                        }
                                    });
                        } else {
                            worker.quit();
                        }

                    } catch (Exception e){
                        // Any exception from building the point or data set is logged, and the
                        // worker is quit without a write.
                        Log.d("HabitMinder", ""+e.getMessage());
                        e.printStackTrace();
                        worker.quit();
                    }
                }
            });
        }
    }

    /**
     * Writes one step count the same way as calories, with an int value on a raw source with
     * stream name StepCountSource.
     */
    public void addStepCountData(final Context context, final int value, final String date) {
        if (PrefrenceHelper.Companion.getGoogleFitWalkSyncs(HMApplication.instance)) {
            sWorkerQueue.removeCallbacksAndMessages(SYNC_TOKEN);
            sWorkerQueue.post(new Runnable() {
                @Override
                public void run() {
                    final HandlerThread worker = (HandlerThread) Thread.currentThread();
                    DataSource stepCountDelta = new DataSource.Builder()
                            .setAppPackageName(context)
                            .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                            .setType(DataSource.TYPE_RAW)
                            .setStreamName("StepCountSource")
                            .build();

                    DataPoint dataPoint = null;

                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(DateConvertHelper.Companion.getCurrentDateFromString(date));
                    long startTime = startCal.getTimeInMillis();
                    // The interval again spans the second before the parsed time. Example:
                    // 18:00:00 gives 17:59:59 to 18:00:00, passed with endTime first.
                    startCal.add(Calendar.SECOND, -1);
                    long endTime = startCal.getTimeInMillis();

                    try {
                        // FIELD_STEPS takes the int value unchanged.
                        dataPoint = DataPoint.builder(stepCountDelta)
                                .setField(Field.FIELD_STEPS, value)
                                .setTimeInterval(endTime, startTime, TimeUnit.MILLISECONDS)
                                .build();

                        DataSet dataSet = DataSet.builder(stepCountDelta)
                                .add(dataPoint)
                                .build();

                        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);

                        if (googleSignInAccount != null) {
                            Fitness.getHistoryClient(context, googleSignInAccount)
                                    .insertData(dataSet)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Log.e("GoogleFit", " Walk Write Fail " + e.getMessage());
                                            worker.quit();
                                        }
                                    })
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Log.e("GoogleFit", "Walk Write Successful");
                                            } else {
                                                Log.e("GoogleFit", "" + task.getException().getMessage());
                                            }
                                            worker.quit();
                                        }
                                    });
                        } else {
                            worker.quit();
                        }

                    } catch (Exception e){
                        // A builder error is logged, and the worker is quit so the job ends
                        // without a write.
                        Log.d("HabitMinder", ""+e.getMessage());
                        e.printStackTrace();
                        worker.quit();
                    }
                }
            });
        }
    }
}
