/*
 * Stand-in for Google Fit's HistoryClient (play-services-fitness, not served): Google Fit is a Google
 * service fed by the device's sensors, absent here. This keeps, in memory, the data points it is given
 * and answers a read with those of the requested types inside the time range, in time buckets.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private static final List<DataPoint> history = new ArrayList<>();

    public Task<DataReadResponse> readData(DataReadRequest request) {
        DataReadResponse response = new DataReadResponse();
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (step <= 0) {
            step = end - start + 1;
        }
        synchronized (history) {
            for (long bucketStart = start; bucketStart < end; bucketStart += step) {
                long bucketEnd = Math.min(bucketStart + step, end);
                Bucket bucket = new Bucket(bucketStart, bucketEnd);
                for (DataType dataType : request.getDataTypes()) {
                    DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(dataType).build());
                    for (DataPoint dataPoint : history) {
                        long time = dataPoint.getEndTime(TimeUnit.MILLISECONDS);
                        if (dataPoint.getDataType() == dataType && time >= bucketStart && time < bucketEnd) {
                            dataSet.add(dataPoint);
                        }
                    }
                    bucket.getDataSets().add(dataSet);
                }
                response.getBuckets().add(bucket);
            }
        }
        return Tasks.forResult(response);
    }

    public Task<Void> insertData(DataSet dataSet) {
        synchronized (history) {
            history.addAll(dataSet.getDataPoints());
        }
        return Tasks.forResult(null);
    }
}
