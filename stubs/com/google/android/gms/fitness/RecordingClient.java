/*
 * Stand-in for Google Fit's RecordingClient (play-services-fitness, not served): keeps, in memory, the
 * data types the app subscribed to for recording.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class RecordingClient {
    private static final Set<DataType> subscriptions = new HashSet<>();

    public Task<Void> subscribe(DataType dataType) {
        synchronized (subscriptions) {
            subscriptions.add(dataType);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(DataType dataType) {
        synchronized (subscriptions) {
            subscriptions.remove(dataType);
        }
        return Tasks.forResult(null);
    }
}
