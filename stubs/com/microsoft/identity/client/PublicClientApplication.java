package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.common.java.authorities.Authority;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for MSAL's PublicClientApplication (MSAL and the Microsoft broker are not on these
 * machines). It reads the app's auth config and builds a single-account application that signs in
 * one local test account (localcloud.LocalAccount). Results arrive on the main thread, as MSAL
 * delivers them.
 */
public class PublicClientApplication {

    public static void createSingleAccountPublicClientApplication(
            Context context, int configFileResourceId,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            JSONObject config = new JSONObject(bytes.toString("UTF-8"));
            if (config.optString("client_id").isEmpty()) {
                throw new MsalException("invalid_parameter", "client_id is missing from the configuration");
            }
            if (!"SINGLE".equals(config.optString("account_mode"))) {
                throw new MsalException("invalid_parameter", "account_mode must be SINGLE for a single-account application");
            }
            // The tenant comes only from the first authority's audience tenant_id, else common.
            // The audience type and any authority_url are ignored, so a personal-accounts audience
            // gives common here, where MSAL would use consumers.
            String tenant = "common";
            JSONArray authorities = config.optJSONArray("authorities");
            JSONObject audience = authorities != null && authorities.length() > 0
                    ? authorities.getJSONObject(0).optJSONObject("audience") : null;
            if (audience != null) tenant = audience.optString("tenant_id", tenant);
            Authority authority = new Authority(new URL("https://login.microsoftonline.com/" + tenant));
            SingleAccountPublicClientApplication app = new SingleAccountPublicClientApplication(
                    context.getApplicationContext(), new PublicClientApplicationConfiguration(authority));
            main.post(() -> listener.onCreated(app));
        } catch (MsalException e) {
            main.post(() -> listener.onError(e));
        } catch (Exception e) {
            MsalException error = new MsalException("invalid_parameter", "Cannot read the configuration: " + e.getMessage());
            main.post(() -> listener.onError(error));
        }
    }
}
