// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the push token of this install; there is no push service here, so there is no token (null).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
