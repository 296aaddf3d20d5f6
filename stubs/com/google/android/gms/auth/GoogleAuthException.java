package com.google.android.gms.auth;

/** Stand-in for Play services' GoogleAuthException (the Drive client's credential catches it). */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
