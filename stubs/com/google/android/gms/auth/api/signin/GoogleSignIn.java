/*
 * Stand-in for GoogleSignIn (com.google.android.gms:play-services-auth): the served play-services-auth
 * 22.0.0 no longer has this class, and Google Play services, which signs accounts in, is absent here.
 * Only the members the app calls: no account is ever signed in and no permission is ever held.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return false;
    }

    /** Without Google Play services no permission screen opens, so no result comes back. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension... extensions) {
    }
}
