// Robolectric shadow, used by the tests and the start runner (robolectric.properties): stands in
// for the Firebase project configuration that the Gradle google-services plugin and the manifest
// merger would give the app (FirebaseApp's options and component registrars). Without it
// FirebaseCrashlytics.getInstance() throws "Default FirebaseApp is not initialized". Crash
// reporting then reports nothing.
package com.google.firebase.crashlytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseCrashlytics.class)
public class ShadowFirebaseCrashlytics {

    @Implementation
    protected static FirebaseCrashlytics getInstance() {
        return null;
    }
}
