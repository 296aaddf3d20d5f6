package com.microsoft.identity.client;

import java.util.Date;

/** Stand-in for MSAL's IAuthenticationResult: an access token for an account. */
public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();

    Date getExpiresOn();
}
