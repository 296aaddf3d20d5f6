/*
 * Thin static wrappers over the android.credentials classes. They construct requests, request
 * builders and error exceptions, and set options on builders, so each platform call sits behind
 * one static method.
 */
package unnamed;

import android.credentials.ClearCredentialStateException;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.CreateCredentialException;
import android.credentials.CreateCredentialRequest;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.os.Bundle;

public abstract class CredentialHelper {

    public static void doNothingS() {
    }

    public static void doNothingA() {
    }

    public static void doNothingB() {
    }

    public static void doNothingZ() {
    }

    public static void doNothingC() {
    }

    public static void doNothingD() {
    }

    /**
     * The type string comes first and the message second, passed in that order to the platform
     * constructor. The create and get exception wrappers below follow the same order.
     */
    public static ClearCredentialStateException newClearCredentialStateException(String type, String message) {
        return new ClearCredentialStateException(type, message);
    }

    public static ClearCredentialStateRequest newClearCredentialStateRequest(Bundle requestData) {
        return new ClearCredentialStateRequest(requestData);
    }

    public static CreateCredentialException newCreateCredentialException(String errorType, String errorMessage) {
        return new CreateCredentialException(errorType, errorMessage);
    }

    /**
     * Returns the builder from the platform call so the result can be chained. The flag is always
     * set to true and never cleared here.
     */
    public static CreateCredentialRequest.Builder setAlwaysSendAppInfo(CreateCredentialRequest.Builder builder) {
        return builder.setAlwaysSendAppInfoToProvider(true);
    }

    /**
     * The arguments are reordered: the String goes first, then the first Bundle parameter, then
     * the second, matching the platform constructor's order of a type followed by two bundles.
     */
    public static CreateCredentialRequest.Builder newCreateCredentialRequestBuilder(Bundle candidateQueryData, String type, Bundle credentialData) {
        return new CreateCredentialRequest.Builder(type, candidateQueryData, credentialData);
    }

    /**
     * Reorders in the same way: the String first, then the first and second Bundle parameters in
     * turn.
     */
    public static CredentialOption.Builder newCredentialOptionBuilder(Bundle candidateQueryData, String credentialType, Bundle requestData) {
        return new CredentialOption.Builder(credentialType, candidateQueryData, requestData);
    }

    public static GetCredentialException newGetCredentialException(String errorType, String errorMessage) {
        return new GetCredentialException(errorType, errorMessage);
    }

    public static GetCredentialRequest.Builder newGetCredentialRequestBuilder(Bundle data) {
        return new GetCredentialRequest.Builder(data);
    }

    /**
     * Unlike setAlwaysSendAppInfo, the two origin setters discard the builder that setOrigin
     * returns. The change still lands on the passed builder, which the caller keeps using.
     */
    public static void setCreateOrigin(CreateCredentialRequest.Builder builder, String origin) {
        builder.setOrigin(origin);
    }

    public static void setGetOrigin(GetCredentialRequest.Builder builder, String origin) {
        builder.setOrigin(origin);
    }
}
