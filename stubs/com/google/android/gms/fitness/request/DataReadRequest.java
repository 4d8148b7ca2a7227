/*
 * Stand-in for Google Fit's DataReadRequest (play-services-fitness, not served): which data type to
 * read, over which time range, bucketed by how long.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<DataType> dataTypes = new ArrayList<>();
    private long bucketDurationMillis;
    private long startTimeMillis;
    private long endTimeMillis;

    private DataReadRequest() {
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit timeUnit) {
        return timeUnit.convert(bucketDurationMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final DataReadRequest request = new DataReadRequest();

        public Builder read(DataType dataType) {
            request.dataTypes.add(dataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            request.bucketDurationMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long startTime, long endTime, TimeUnit timeUnit) {
            request.startTimeMillis = timeUnit.toMillis(startTime);
            request.endTimeMillis = timeUnit.toMillis(endTime);
            return this;
        }

        /**
         * This stub checks nothing, so a zero or negative bucket length, no time range, or an end
         * before the start is returned as is. Google Fit rejects these.
         */
        public DataReadRequest build() {
            return request;
        }
    }
}
