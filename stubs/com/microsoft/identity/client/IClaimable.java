package com.microsoft.identity.client;

/** Stand-in for MSAL's IClaimable: who a signed-in account is. */
public interface IClaimable {
    String getUsername();

    String getAuthority();
}
