/*
 * Handles Firebase token refreshes by storing the new token in MyApplication.TOKEN and in the
 * private "preferences_user" shared preferences under "preferences_user_token". It then calls
 * SplashScreenActivity.initialize(). The log records only that a refresh happened, not the token
 * itself.
 */
package com.norrato.smartappcity.push_notifications;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norrato.smartappcity.SplashScreenActivity;
import com.norrato.smartappcity.general.utils.MyApplication;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Coge el token
        String token = FirebaseInstanceId.getInstance().getToken();

        MyApplication.TOKEN = token;

        Log.e(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {

        SharedPreferences sharedPref = getSharedPreferences("preferences_user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("preferences_user_token", token);
        // apply() writes to disk in the background, but the new value can be read from these
        // preferences at once.
        editor.apply();

        SplashScreenActivity.initialize();
    }

}
