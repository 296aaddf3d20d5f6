package com.microsoft.identity.client;

import com.microsoft.identity.common.java.authorities.Authority;

/** Stand-in for MSAL's configuration, read from the app's auth config (raw resource). */
public class PublicClientApplicationConfiguration {
    private final Authority defaultAuthority;

    PublicClientApplicationConfiguration(Authority defaultAuthority) {
        this.defaultAuthority = defaultAuthority;
    }

    public Authority getDefaultAuthority() {
        return defaultAuthority;
    }
}
