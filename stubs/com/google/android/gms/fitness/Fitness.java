/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves:
 * Google Fit is a Google service fed by the device's sensors, absent here. Only the members the app
 * calls; the clients it hands out keep what they are given in memory.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient();
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }
}
