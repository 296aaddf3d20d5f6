package com.google.android.gms.common.api;

/** Stand-in for Play services' Scope (not served here): an OAuth scope string. */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
