/*
 * Stand-in for Google Fit's DataSource (play-services-fitness, not served): where a data set comes
 * from (app, data type, kind, stream).
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private String appPackageName;
    private DataType dataType;
    private int type;
    private String streamName = "";

    private DataSource() {
    }

    public DataType getDataType() {
        return dataType;
    }

    public static final class Builder {
        private final DataSource source = new DataSource();

        public Builder setAppPackageName(Context context) {
            source.appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            source.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            source.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            source.streamName = streamName;
            return this;
        }

        /**
         * This stub checks nothing: an unset data type stays null and an unset type reads as
         * TYPE_RAW (0). Google Fit's build requires both.
         */
        public DataSource build() {
            return source;
        }
    }
}
