package com.microsoft.identity.client;

/** Stand-in for MSAL's AuthenticationCallback (interactive sign-in). */
public interface AuthenticationCallback extends SilentAuthenticationCallback {
    void onCancel();
}
