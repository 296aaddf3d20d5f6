package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import localcloud.LocalAccount;

/**
 * Stand-in for Play services' GoogleAuthUtil, which the Drive client's GoogleAccountCredential
 * asks for OAuth tokens: the signed-in local test account gets the token the local Drive server
 * accepts.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("Account not signed in: " + accountName);
        }
        return LocalAccount.GOOGLE_TOKEN;
    }

    public static void clearToken(Context context, String token) {
    }
}
