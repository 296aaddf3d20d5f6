package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** Stand-in for Play services' GoogleSignInAccount: the signed-in local test account. */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public String getIdToken() {
        return idToken;
    }

    /** Only set when the options ask for a server auth code, which this app never does. */
    public String getServerAuthCode() {
        return null;
    }

    public boolean isExpired() {
        return false;
    }
}
