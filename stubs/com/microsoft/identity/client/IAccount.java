package com.microsoft.identity.client;

/** Stand-in for MSAL's IAccount. */
public interface IAccount extends IClaimable {
}
