// Stand-in for Firebase Authentication's GoogleAuthProvider (firebase-auth is not served): turns a
// Google sign-in's tokens into a credential.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential(idToken, accessToken);
    }
}
