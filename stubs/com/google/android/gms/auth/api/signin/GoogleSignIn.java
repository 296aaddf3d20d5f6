package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import localcloud.LocalAccount;

/**
 * Stand-in for Play services' GoogleSignIn (Play services is not on these machines). It signs in
 * one local test account (localcloud.LocalAccount) and keeps it in the app's preferences.
 * The sign-in intent from GoogleSignInClient names that account; answering it with RESULT_OK and
 * the same intent as data is choosing the account in the picker.
 */
public final class GoogleSignIn {
    static final String PREFS = "local_google_sign_in";
    static final String KEY_EMAIL = "email";
    static final String EXTRA_ACCOUNT = "authAccount";

    /** The app's context from getClient: the picker's result is stored there. */
    private static Context appContext;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email, LocalAccount.DISPLAY_NAME, "local-id-token");
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(EXTRA_ACCOUNT) : null;
        if (!LocalAccount.EMAIL.equals(email)) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign-in cancelled")));
        }
        if (appContext != null) prefs(appContext).edit().putString(KEY_EMAIL, email).apply();
        return Tasks.forResult(new GoogleSignInAccount(email, LocalAccount.DISPLAY_NAME, "local-id-token"));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
