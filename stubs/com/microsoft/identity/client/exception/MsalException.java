package com.microsoft.identity.client.exception;

/** Stand-in for MSAL's MsalException (MSAL and its broker are not on these machines). */
public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
