package com.microsoft.identity.common.java.authorities;

import java.net.URL;

/** Stand-in for MSAL's Authority: the sign-in authority URL from the auth config. */
public class Authority {
    private final URL authorityUrl;

    public Authority(URL authorityUrl) {
        this.authorityUrl = authorityUrl;
    }

    public URL getAuthorityURL() {
        return authorityUrl;
    }
}
