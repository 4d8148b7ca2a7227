/*
 * Stand-in for Google Fit's Bucket (play-services-fitness, not served): the data sets of one time
 * bucket of a read.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class Bucket {
    private final List<DataSet> dataSets = new ArrayList<>();

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
