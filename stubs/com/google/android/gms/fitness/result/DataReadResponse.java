/*
 * Stand-in for Google Fit's DataReadResponse (play-services-fitness, not served): the buckets a read
 * returned.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;

import java.util.ArrayList;
import java.util.List;

public class DataReadResponse {
    private final List<Bucket> buckets = new ArrayList<>();

    public List<Bucket> getBuckets() {
        return buckets;
    }
}
