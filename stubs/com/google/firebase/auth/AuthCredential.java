// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is not served): the Google
// tokens a sign-in is made with.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthCredential {

    private final String idToken;
    private final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    /** The same token always gives the same user id. */
    String userId() {
        String token = idToken != null ? idToken : accessToken;
        return UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
