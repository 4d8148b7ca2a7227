/*
 * Stand-in for Google Fit's DataPoint (play-services-fitness, not served): the values of one reading
 * with its time or time interval.
 */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Value> values = new HashMap<>();
    private long startTimeNanos;
    private long endTimeNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        for (Field field : dataSource.getDataType().getFields()) {
            values.put(field, new Value());
        }
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public Value getValue(Field field) {
        return values.get(field);
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        endTimeNanos = timeUnit.toNanos(timestamp);
        return this;
    }

    public long getTimestamp(TimeUnit timeUnit) {
        return timeUnit.convert(endTimeNanos, TimeUnit.NANOSECONDS);
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startTimeNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endTimeNanos, TimeUnit.NANOSECONDS);
    }

    public static final class Builder {
        private final DataPoint dataPoint;

        private Builder(DataSource dataSource) {
            dataPoint = new DataPoint(dataSource);
        }

        public Builder setField(Field field, float value) {
            dataPoint.getValue(field).setFloat(value);
            return this;
        }

        public Builder setField(Field field, int value) {
            // The int is kept as a float here, so values past 2^24 lose exactness; Google Fit
            // keeps ints exact and checks the field's format.
            dataPoint.getValue(field).setInt(value);
            return this;
        }

        public Builder setTimestamp(long timestamp, TimeUnit timeUnit) {
            dataPoint.setTimestamp(timestamp, timeUnit);
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            dataPoint.startTimeNanos = timeUnit.toNanos(startTime);
            dataPoint.endTimeNanos = timeUnit.toNanos(endTime);
            return this;
        }

        /**
         * This stub checks nothing and returns the same point on every call, while Google Fit's
         * build may be called only once.
         */
        public DataPoint build() {
            return dataPoint;
        }
    }
}
